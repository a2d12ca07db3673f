package ihm;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Gestion globale de l'edition d'un objet (composants graphiques).
 */

public class saisiePanel extends JPanel
{
	private static final long	serialVersionUID	= 3487495895819417L;
	
	String module;
	linesList Objects;
	objectsList ObjectsList;
	String Object;
	Container mainContainer;
	definePanel owner;
	boolean bRMI,bJava;
    boolean error = false;
	
	// Elements d'une ligne d'un module
	int[] indexPrivate = new int[1];
	linesList privateList = new linesList(indexPrivate);
	String[] includeSelected = new String[1];
	int[] includeSelectedIndex = new int[1];
	typesList includes = new typesList(includeSelected,includeSelectedIndex,false,false,false);
	
	// Composants
	JLabel Title_Label = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	errorLabel ConceptionError_Label = new errorLabel();
	JLabel jLabel5 = new JLabel();
	StringComboBox idlList = new StringComboBox();
	enumPanel EnumPanel = new enumPanel(this);
	typedefPanel TypedefPanel;
	inheritancePanel InheritancePanel;
	attributePanel AttributePanel;
	functionPanel FunctionPanel;
	endPanel EndPanel;
	
	public saisiePanel(String module,linesList Objects,objectsList ObjectsList,String Object,Container mainContainer,definePanel owner,boolean bRMI,boolean bJava)
	{
		super();
		this.module = module;
		this.Objects = Objects;
		this.ObjectsList = ObjectsList;
		this.Object = Object;
		// module must already be set here, because addPrivateType reads it to add the qualified
		// name.
		addPrivateType(Object);
		this.mainContainer = mainContainer;
		this.owner = owner;
		this.bRMI = bRMI;
		this.bJava = bJava;

		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit and after owner is set: it reads the sub-panels built there and calls
		// owner.owner.resolveIncludes.
		makeIDL();
	}

	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	private void jbInit() throws Exception
	{
		// The sub-panels are created here rather than at field initialisation. bRMI and bJava are
		// only assigned in the constructor.
		TypedefPanel = new typedefPanel(this,bRMI,bJava);
		InheritancePanel = new inheritancePanel(this,bRMI,bJava);
		AttributePanel = new attributePanel(this,bRMI,bJava);
		FunctionPanel = new functionPanel(this,bRMI,bJava);
		EndPanel = new endPanel(this);

		this.setEnabled(true);
		this.setDoubleBuffered(true);
		this.setLayout(verticalFlowLayout1);
		Title_Label.setForeground(Color.red);
		Title_Label.setHorizontalAlignment(SwingConstants.CENTER);
		Title_Label.setText(Object+".idl");
		jLabel1.setText("interface "+Object);
		jLabel3.setText("{");
		jLabel4.setText("};");
		ConceptionError_Label.setText("");
		jLabel5.setForeground(Color.red);
		jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel5.setText(Object+".idl (result)");
		idlList.setBackground(Color.pink);

		this.add(Title_Label, null);
		this.add(jLabel2, null);
		this.add(EnumPanel, null);
		this.add(TypedefPanel, null);
		this.add(InheritancePanel, null);
		this.add(jLabel1, null);
		this.add(jLabel3, null);
		this.add(AttributePanel, null);
		this.add(FunctionPanel, null);
		this.add(jLabel4, null);
		this.add(ConceptionError_Label, null);
		this.add(jLabel5, null);
		this.add(idlList, null);
		this.add(EndPanel, null);
	}
	
	/**
	 * Effectue une vérification sur le nom d'un nouveau type devant être ajouté.
	 * Verifie qu'il ne s'agit pas d'un type deja connu
	 * @param name : le nom du nouveau type
	 * @return boolean : true, si l'operation est autorisee, false sinon
	 */
	boolean acceptTypedefName(String name)
	{
		// The name is refused if it exactly equals, case included, an entry of the attribute type
		// list.
		for (int i=0;i<AttributePanel.TypesPanel.getItemCount();i++)
		{
			if (name.compareTo((String)AttributePanel.TypesPanel.getItemAt(i)) == 0)
				return false;
		}
		return true;
	}
		 
	void addBadWord(String badWord)
	{
		// The name becomes forbidden in every name field of this panel and in the owner's object
		// name field.
		TypedefPanel.NameTypedefTextField.badWords.addType(badWord);
		TypedefPanel.NameSequenceTextField.badWords.addType(badWord);
		AttributePanel.NameTypedefTextField.badWords.addType(badWord);
		FunctionPanel.NameFunctionTextField.badWords.addType(badWord);
		FunctionPanel.NameParamTextField.badWords.addType(badWord);
		owner.owner.NameObjectTextField.badWords.addType(badWord);
	}
	
	void removeInObjects(String type)
	{
		// Il faut supprimer le type de toutes les listes des autres fichiers IDL
		for (int i=0;i<ObjectsList.getItemCount();i++)
		{
			// Applies to every panel in ObjectsList, this one included.
			saisiePanel saisie = ObjectsList.getItemAt(i).SaisiePanel;
			saisie.TypedefPanel.TypesTypedefList.removeType(type);
			saisie.TypedefPanel.TypesSequenceList.removeType(type);
			saisie.AttributePanel.TypesPanel.removeType(type);
			saisie.FunctionPanel.TypesPanel.removeType(type);
			saisie.FunctionPanel.TypesParamPanel.removeType(type);
			saisie.removeBadWord(type);
		}
	}
	
	void removeBadWord(String badWord)
	{
		TypedefPanel.NameTypedefTextField.badWords.removeType(badWord);
		TypedefPanel.NameSequenceTextField.badWords.removeType(badWord);
		AttributePanel.NameTypedefTextField.badWords.removeType(badWord);
		FunctionPanel.NameFunctionTextField.badWords.removeType(badWord);
		FunctionPanel.NameParamTextField.badWords.removeType(badWord);
		owner.owner.NameObjectTextField.badWords.removeType(badWord);
	}
	
	int[] index = new int[1];
	linesList typedefToDeleteList = new linesList(index);

	/**
	 * Supprime un type de toutes les listes contenant ce type.
	 * Y compris les fichiers IDL
	 * @param type
	 */
	void removeType(String type)
	{
		// Une premiere verification est necessaire :
		// si la ligne a deja ete traitee, le type ne doit plus etre traite
		if (typedefToDeleteList.isIn(type))
			return;

		// Il faut supprimer le type de toutes les listes locales
		privateList.removeString(type);
		// Collects the type itself plus the name of every typedef using it, qualified with module
		// when one is set, so those dependents are removed as well.
		findTypedefToDelete(type,typedefToDeleteList);
		// Every loop below walks backwards, so removing an entry never shifts one that has not
		// been visited yet.
		for (int j=typedefToDeleteList.getItemCount()-1;j>=0;j--)
		{
			String toDelete = typedefToDeleteList.getStringAt(j);
			if (toDelete == null || toDelete.compareTo("") == 0)
				continue;
			for (int i=FunctionPanel.functionsList.getItemCount()-1;i>=0;i--)
			{
				if (matchesType(FunctionPanel.functionsList.getStringAt(i),toDelete))
				{
					FunctionPanel.functionsList.removeStringAt(i);
				}
			}
			for (int i=FunctionPanel.parametersList.getItemCount()-1;i>=0;i--)
			{
				if (matchesType(FunctionPanel.parametersList.getStringAt(i),toDelete))
				{
					FunctionPanel.parametersList.removeStringAt(i);
				}
			}
			FunctionPanel.TypesParamPanel.removeType(toDelete);
			FunctionPanel.TypesPanel.removeType(toDelete);
			for (int i=AttributePanel.attributesList.getItemCount()-1;i>=0;i--)
			{
				if (matchesType(AttributePanel.attributesList.getStringAt(i),toDelete))
				{
					AttributePanel.attributesList.removeStringAt(i);
				}
			}
			AttributePanel.TypesPanel.removeType(toDelete);
			TypedefPanel.TypesTypedefList.removeType(toDelete);
			TypedefPanel.TypesSequenceList.removeType(toDelete);
			for (int i=TypedefPanel.typedefList.getItemCount()-1;i>=0;i--)
			{
				if (matchesType(TypedefPanel.typedefList.getStringAt(i),toDelete))
				{
					TypedefPanel.typedefList.removeStringAt(i);
				}
			}
			for (int i=EnumPanel.enumList.getItemCount()-1;i>=0;i--)
			{
				if (matchesType(EnumPanel.enumList.getStringAt(i),toDelete))
				{
					EnumPanel.enumList.removeStringAt(i);
				}
			}
			// Il faut supprimer le type de toutes les autres listes (travail sur les objets clients)
			for (int i=0;i<ObjectsList.getItemCount();i++)
			{
				saisiePanel saisie = ObjectsList.getItemAt(i).SaisiePanel;
				// If this panel is itself in ObjectsList, the call returns at once, because
				// toDelete is still pending in typedefToDeleteList here.
				saisie.removeType(toDelete);
				saisie.makeIDL();
			}
		}
		// Cleared only after all cascading calls, so the guard above stays active during the
		// recursion and the next removal starts from an empty list.
		typedefToDeleteList.removeAllStrings();
	}
	
	void findTypedefToDelete(String Type,linesList result)
	{
		if (Type == null || Type.compareTo("") == 0)
			return;
		result.addString(Type);
		for (int i=0;i<TypedefPanel.typedefList.getItemCount();i++)
		{
			if (matchesType(TypedefPanel.typedefList.getStringAt(i),Type))
			{
				// Without a module the typedef name is added bare, otherwise as module::name, so
				// it matches the form used in other panels' type lists.
				if (module.compareTo("") == 0)
					result.addString(splitTypedef(TypedefPanel.typedefList.getStringAt(i)));
				else
					result.addString(module+"::"+splitTypedef(TypedefPanel.typedefList.getStringAt(i)));
			}
		}
	}
	
	String splitTypedef(String typedef)
	{
		// Keeps the text after the last space, then drops the trailing ';'. Example: "typedef
		// sequence<long> LongSeq;" gives "LongSeq".
		String[] array = typedef.split(" ");
		int size = array.length;
		array = array[size-1].split(";");
		size = array.length;
		return array[size-1];
	}
	
	/**
	 * Returns the index of the first typedef line that uses type, or -1 when none does.
	 */
	int matchesTypedefList(String type)
	{
		for (int i=0;i<TypedefPanel.typedefList.getItemCount();i++)
		{
			if (matchesType(TypedefPanel.typedefList.getStringAt(i),type))
				return i;
		}
		return -1;
	}
	
	int matchesEnumList(String type)
	{
		for (int i=0;i<EnumPanel.enumList.getItemCount();i++)
		{
			if (matchesType(EnumPanel.enumList.getStringAt(i),type))
				return i;
		}
		return -1;
	}
	
	/**
	 * Les types sont recherches avec un espace derriere
	 * et surtout les types entre les signes <>
	 */
	boolean matchesType(String line,String Type)
	{
		String subString;
		// premier cas (type)<espace>...
		subString = Type+" ";
		for (int j=0;j<line.length()-subString.length();j++)
		{
			if (line.regionMatches(j,subString,0,subString.length())
					&& (j == 0 || !Character.isJavaIdentifierPart(line.charAt(j-1))))
				return true;
		}
		// deuxieme cas <type>
		subString = "<"+Type+">";
		for (int j=0;j<line.length()-subString.length();j++)
		{
			if (line.regionMatches(j,subString,0,subString.length()))
				return true;
		}
		
		return false;
	}
	
	String splitEnum(String Enum)
	{
		String[] array = Enum.split(" ");
		// Returns the second word, e.g. "enum Color {...}" gives "Color". Input needs at least two
		// space-separated words.
		return array[1];
	}
	
	String splitObject(String obj)
	{
		// "M::A" gives "A". A name without "::", or with more than one, is returned unchanged.
		String[] array = obj.split("::");
		if (array.length == 2)
			return array[1];
		else
			return obj;
	}
	
	/**
	 * Construit la liste des types qui necessitent un #include
	 */	
	void initializeIncludes()
	{
		includes.removeAllItems();
		// Construction de la liste des includes possibles
		for (int i=0;i<TypedefPanel.typedefList.getItemCount();i++)
		{
			String st = TypedefPanel.typedefList.getStringAt(i);
			// Parcours de la liste des noms d'objets
			for (int j=0;j<Objects.getItemCount();j++)
			{
				if (matchesType(st,Objects.getStringAt(j)))
				{
					// Tout le panneau est a parcourir : etude de la chaine de caracteres
					String s = splitObject(Objects.getStringAt(j));
					if (s.compareTo(Object) != 0)
						includes.addType(s);
				}
				// Parcours des listes privees de tous les objets clients
				saisiePanel saisie = ObjectsList.getItemAt(j).SaisiePanel;
				linesList list = saisie.privateList;
				for (int k=0;k<list.getItemCount();k++)
				{
					String s = list.getStringAt(k);
					if (matchesType(st,s))
					{
						if (saisie.Object.compareTo(Object) != 0)
							includes.addType(saisie.Object);
					}
				}
			}
		}
		for (int i=0;i<InheritancePanel.InheritanceList.getItemCount();i++)
		{
			includes.addType((String)InheritancePanel.InheritanceList.getItemAt(i));
		}
		for (int i=0;i<AttributePanel.attributesList.getItemCount();i++)
		{
			String st = AttributePanel.attributesList.getStringAt(i);
			// Parcours de la liste des noms d'objets
			for (int j=0;j<Objects.getItemCount();j++)
			{
				if (matchesType(st,Objects.getStringAt(j)))
				{
					// Tout le panneau est a parcourir : etude de la chaine de caracteres
					if (Object.compareTo(splitObject(Objects.getStringAt(j))) != 0)
						includes.addType(splitObject(Objects.getStringAt(j)));
				}
				// Parcours des listes privees de toutes les saisies
				saisiePanel saisie = ObjectsList.getItemAt(j).SaisiePanel;
				linesList list = saisie.privateList;
				for (int k=0;k<list.getItemCount();k++)
				{
					String s = list.getStringAt(k);
					if (matchesType(st,s))
					{
						if (saisie.Object.compareTo(Object) != 0)
							includes.addType(saisie.Object);
					}
				}
			}
		}
		for (int i=0;i<FunctionPanel.functionsList.getItemCount();i++)
		{
			String st = FunctionPanel.functionsList.getStringAt(i);
			// Parcours de la liste des noms d'objets
			for (int j=0;j<Objects.getItemCount();j++)
			{
				if (matchesType(st,Objects.getStringAt(j)))
				{
					// Tout le panneau est a parcourir : etude de la chaine de caracteres
					if (Object.compareTo(splitObject(Objects.getStringAt(j))) != 0)
						includes.addType(splitObject(Objects.getStringAt(j)));
				}
				// Parcours des listes privees de toutes les saisies
				saisiePanel saisie = ObjectsList.getItemAt(j).SaisiePanel;
				linesList list = saisie.privateList;
				for (int k=0;k<list.getItemCount();k++)
				{
					String s = list.getStringAt(k);
					if (matchesType(st,s))
					{
						if (Object.compareTo(saisie.Object) != 0)
							includes.addType(saisie.Object);
					}
				}
			}
		}

		// On supprime l'objet lui-meme pour ne pas faire un include sur lui meme
		for (int i=0;i<includes.getItemCount();i++)
		{
			if (Object.compareTo(includes.getStringAt(i)) == 0)
				includes.removeType(Object);
		}

		// Construction de la liste des includes possibles (recherche de typage de $Object)
		for (int i=0;i<TypedefPanel.typedefList.getItemCount();i++)
		{
			String st = TypedefPanel.typedefList.getStringAt(i);
			// Parcours de la liste des noms d'objets
			for (int j=0;j<Objects.getItemCount();j++)
			{
				if (matchesType(st,Objects.getStringAt(j)))
				{
					// Tout le panneau est a parcourir : etude de la chaine de caracteres
					if (Object.compareTo(splitObject(Objects.getStringAt(j))) != 0)
						includes.addType(splitObject(Objects.getStringAt(j)));
				}
				// Parcours des listes privees de toutes les saisies
				saisiePanel saisie = ObjectsList.getItemAt(j).SaisiePanel;
				linesList list = saisie.privateList;
				for (int k=0;k<list.getItemCount();k++)
				{
					String s = list.getStringAt(k);
					if (matchesType(st,s))
					{
						if (Object.compareTo(saisie.Object) != 0)
							includes.addType(saisie.Object);
					}
				}
			}
		}
		
		includes.validate();
		
		// Suppression des conflits avec des noms d'objet present dans le Panel des noms (le owner)
		owner.owner.resolveIncludes(Object,this);
	}
	
	
	/**
	 * Construction de l'IDL
	 */

	void makeIDL()
	{
		// Liberer l'ancienne liste
		idlList.removeAllStrings();
		idlList.validate();
		
		// Includes are rebuilt before anything is emitted. Output order is includes, module
		// opening, enums, typedefs, interface body, then the closing braces.
		initializeIncludes();
		
		// Les includes eventuels
		for (int i=0;i<includes.getItemCount();i++)
		{
			String typeClass = includes.getStringAt(i);
			if (typeClass.compareTo(Object) != 0)
			{
				String st = "#include \""+typeClass+".idl\"";
				idlList.addString(st);
			}
		}
		// The blank separator line is added only when at least one include exists.
		if (includes.getItemCount()>0)
			idlList.addString("");
		
		// Les modules eventuels
		if (module.compareTo("") != 0)
		{
			idlList.addString("module "+module);
			idlList.addString("{");
			idlList.addString("");
		}
		
		// Les enums definies
		for (int i=0;i<EnumPanel.enumList.getItemCount();i++)
		{
			String st = EnumPanel.enumList.getStringAt(i);
			idlList.addString(st);
		}
		
		// Les typedef definies
		for (int i=0;i<TypedefPanel.typedefList.getItemCount();i++)
		{
			String st = TypedefPanel.typedefList.getStringAt(i);
			idlList.addString(st);
		}
		
		// The blank line follows the enums and typedefs only when one of those lists is non-empty.
		if (EnumPanel.enumList.getItemCount() >0 || TypedefPanel.typedefList.getItemCount()>0)
			idlList.addString("");
		
		// La definition de l'interface
		idlList.addString("  "+jLabel1.getText());
		idlList.addString("  {");
		
		// Les attributs
		idlList.addString("    //Attributes");
		for (int i=0;i<AttributePanel.attributesList.getItemCount();i++)
		{
			idlList.addString("    "+AttributePanel.attributesList.getStringAt(i));
		}
		idlList.addString("");
		
		// Les fonctions
		idlList.addString("    //Functions");
		for (int i=0;i<FunctionPanel.functionsList.getItemCount();i++)
		{
			idlList.addString("    "+FunctionPanel.functionsList.getStringAt(i));
		}
		idlList.addString("  };");
		
		if (module.compareTo("") != 0)
		{
			idlList.addString("};");
		}
		idlList.validate();
	}
	
	/**
	 * module and name are one-element arrays used as output parameters.
	 */
	void splitName(String fullName,String[] module,String[] name)
	{
		if (fullName.indexOf("::") >= 0)
		{
			String[] array = fullName.split("::");
			module[0] = array[0];
			name[0] = array[1];
		} else {
			name[0] = fullName;
			module[0] = "";
		}
	}
	
	public void setObjects(objectsList List)
	{
		ObjectsList = List;
		// Les types connus par Object sont ceux des fichiers IDL precedents
		for (int i=0;i<ObjectsList.getItemCount();i++)
		{
			saisiePanel saisie = ObjectsList.getItemAt(i).SaisiePanel;
			String module = "";
			// Chercher le nom de l'interface pour l'ajouter dans addType
			String type = saisie.Object;
			addType(type,module);
			// Every interface name is offered as a type. Attribute types are only taken from the
			// other panels.
			if (saisie != this)
			{
				// Chercher les types d'attributs
				typesList TypesList = saisie.AttributePanel.TypesPanel;
				for (int j=0;j<TypesList.getItemCount();j++)
				{
					type = TypesList.getTypeAt(j);
					// Verifier qu'il n'est pas propose par l'utilisateur
					boolean bdo = true;
					// Types whose name equals an entry in Objects are skipped here.
					for (int k=0;k<Objects.getItemCount();k++)
					{
						if (type.compareTo(Objects.getStringAt(k)) == 0)
						{
							bdo = false;
							break;
						}
					}
					// Among the remaining attribute types, only those in that panel's privateList
					// are imported.
					if (bdo)
					{
						// Ne retenir que les types de la liste privee de l'objet
						if (saisie.privateList.isIn(type))
							addType(type,module);
					}
				}		
			}
		}
	}
	
	boolean IsCorrectType(String type)
	{
		// Rejects names starting with ':', names with more than one "::", and qualified names
		// whose last part is in typesList(bRMI). type must be non-empty.
		if (type.charAt(0) == ':')
			return false;
		typesList Types = new typesList(bRMI);
		String[] array = type.split("::");
		if (array.length>2)
			return false;
		if (array.length == 2)
		{
			if (Types.isIn(array[1]))
				return false;
		}
		return true;			
	}
	
	boolean isInNamesList(String type)
	{
		boolean res = false;
		linesList List = owner.owner.namesList;
		for (int i=0;i<List.getItemCount();i++)
		{
			if (type.compareTo(List.getStringAt(i)) == 0)
			{
				res = true;
				break;
			}
		}
		return res;
	}
	
	void addType(String type,String module)
	{		
		module = "";

		if (!IsCorrectType(type))
			return;
			
		if (IsCorrectType(module+"::"+type))
			type = module+"::"+type;
		for (int i=0;i<ObjectsList.getItemCount();i++)
		{
			if (ObjectsList.getItemAt(i).SaisiePanel == this)
			{
				// A type private to this object is not offered in its own typedef and sequence
				// type lists.
				if (!privateList.isIn(type))
				{
					TypedefPanel.TypesTypedefList.addType(type);
					TypedefPanel.TypesSequenceList.addType(type);
				}
				// Only names listed in the owner's names list can be inherited from, and never the
				// interface itself.
				if (!Object.equals(type) && isInNamesList(type))
					InheritancePanel.ClassList.addClass(type);
			}
			addBadWord(type);
			// The interface's own name is registered as a forbidden name, but it is not offered as
			// an attribute, return or parameter type.
			if (!Object.equals(type))
			{
				if (IsCorrectType(module+"::"+type))
				{
					AttributePanel.TypesPanel.addType(module+"::"+type);
					FunctionPanel.TypesPanel.addType(module+"::"+type);
					FunctionPanel.TypesParamPanel.addType(module+"::"+type);
					TypedefPanel.TypesTypedefList.addType(module+"::"+type);
					TypedefPanel.TypesSequenceList.addType(module+"::"+type);
				} else
				{
					AttributePanel.TypesPanel.addType(type);
					FunctionPanel.TypesPanel.addType(type);
					FunctionPanel.TypesParamPanel.addType(type);
					TypedefPanel.TypesTypedefList.addType(type);
					TypedefPanel.TypesSequenceList.addType(type);
				}
			}
		}
	}	
	
	void addPrivateType(String type)
	{
		// With a module set, both the bare and the module::type forms are recorded as private.
		privateList.addString(type);
		if (module.compareTo("") != 0)
			privateList.addString(module+"::"+type);
	}

}
