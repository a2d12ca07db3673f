package ihm;

/**
 * Classe derive de StringComboBox. 
 * Affichage d'une liste d'elements propose a la selection 
 * (permet de definir le type d'un parametre en appel de fonction).
 */
public class parameter_typesList extends StringComboBox
{
	private static final long	serialVersionUID	= 3487495895819415L;
	
	public parameter_typesList(String[] choice,int[] index)
	{
		super(choice,index);
		this.choice = choice;
		this.index = index;
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception
	{
		// The parameter passing modes offered for selection, added in this order: in, out, inout.
		addString("in");
		addString("out");
		addString("inout");
	}
}
