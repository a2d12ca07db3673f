package com.torvelio.core;

import com.torvelio.core.server.TypeTableEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The TypeTreeNode is the node inside the TypeTree.
 */
public class TypeTreeNode implements Serializable
{

    private TypeTreeNode	    m_Parent;
    private List<TypeTreeNode>              m_Children;
    /**
     * This is the TypeTableEntry from the server package, not the one in this package.
     */
    private TypeTableEntry  m_TypeTableEntry;

    /**
     * Constructor of the node of the TypeTree.
     *
     * @param parent	  - the parent of the current node.
     * @param typeEntry - current type.
     */
    public TypeTreeNode( TypeTreeNode parent, TypeTableEntry typeEntry )
    {
        m_Parent = parent;
        m_Children = new ArrayList();
        m_TypeTableEntry = typeEntry;
    }

    /**
     * Returns the TypeTableEntry which is the type of this node.
     *
     * @return TypeTableEntry	-	the Type of this node.
     */
    public TypeTableEntry getTypeEntry()
    {
        return m_TypeTableEntry;
    }

    /**
     * Returns the parent of this node.
     *
     * @return the parent of this node.
     */
    public TypeTreeNode getParent()
    {
        return m_Parent;
    }

    /**
     * Returns the children of this node.
     *
     * @return the children of this node.
     */
    public List<TypeTreeNode> getChildren()
    {
        // Returns the live list, so changes made by the caller change this node.
        return m_Children;
    }

    /**
     * Sets the new parent of this node.
     */
    public void setParent( TypeTreeNode parent )
    {
        m_Parent = parent;
    }

    /**
     * Sets the new children of this node.
     *
     * @param children the new children.
     */
    public void setChildren( List<TypeTreeNode> children )
    {
        // Stores the caller's list without copying, so later changes to that list show through.
        m_Children = children;
    }

    /**
     * Sets the new Typetable entry for the node.
     *
     * @param typeEntry	-	the Type for this node in the tree.
     */
    public void setTypeTableEntry( TypeTableEntry typeEntry )
    {
        m_TypeTableEntry = typeEntry;
    }

    /**
     * Makes a BFS from this node and returns a list of all the nodes in this tree.
     */
    public List<TypeTableEntry> makeBFS()
    {
        // Breadth-first walk that starts with this node's own type. For example, root A with
        // children B and C, where B has child D, yields A, B, C, D.
        List<TypeTableEntry> shortestPath = new ArrayList();
        LinkedList<TypeTreeNode> queue = new LinkedList();

        shortestPath.add( m_TypeTableEntry );
        queue.addFirst( this );

        while ( !queue.isEmpty() )
        {
            TypeTreeNode node = queue.getFirst();
            for ( TypeTreeNode ttn : node.m_Children )
            {
                shortestPath.add( ttn.m_TypeTableEntry );
                queue.addLast( ttn );
            }
            // The head is removed only after its children are queued, so siblings stay ahead of
            // their descendants.
            queue.removeFirst();
        }
        return shortestPath;
    }

    /**
     * Makes the list of the types on the path from this node up to the root of the tree,
     * starting with this node's own type.
     *
     * @return the type of this node followed by the types of all its parents.
     */
    public List<TypeTableEntry> makeSuperClasses()
    {
        ArrayList<TypeTableEntry> superClasses = new ArrayList();
        TypeTreeNode ttn = this;
        // Stops after the first node whose parent is null, so the root is the last element.
        while ( ttn != null )
        {
            superClasses.add( ttn.m_TypeTableEntry );
            ttn = ttn.getParent();
        }

        return superClasses;
    }

    /**
     * add new Child to the list of children nodes in this current node.
     */
    public void addChild( TypeTreeNode ttn )
    {
        m_Children.add( ttn );
    }

    /**
     * delete a given child from a list of nodes in this current node.
     */
    public boolean deleteChild( TypeTreeNode ttn )
    {
        // Removes by equals, which is identity here. Returns false when the node is not a child.
        return m_Children.remove( ttn );
    }

    /**
     * if this node has ttn in the list of nodes a true value is returned.
     */
    public boolean containsChild( TypeTreeNode ttn )
    {
        return m_Children.contains( ttn );
    }

}
