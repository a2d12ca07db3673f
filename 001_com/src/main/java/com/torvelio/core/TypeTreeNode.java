/*
 * Builds a tree of type table entries in which each node holds one entry, a parent link and a
 * mutable child list. makeBFS walks downward from a node, returning its own entry first and then
 * its descendants' entries in breadth-first order. makeSuperClasses walks upward through parent
 * links, returning the node's own entry and then each ancestor's up to the root. Parent and child
 * links are set separately, so callers must keep setParent and addChild consistent with each
 * other.
 */
package com.torvelio.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TypeTreeNode
    implements Serializable
{
    private TypeTreeNode m_Parent;
    private List m_Children;
    private     TypeTableEntry m_TypeTableEntry;

    public TypeTreeNode(TypeTreeNode parent, TypeTableEntry ent)
    {
        m_Parent   = parent;
        m_Children = new ArrayList();
        m_TypeTableEntry = ent;        
    }

    public TypeTableEntry getTypeEntry()
    {
        return m_TypeTableEntry;
    }

    public TypeTreeNode getParent()
    {
        return m_Parent;
    }

    public List getChildren()
    {
        return m_Children;
    }

    public void setParent(TypeTreeNode newParent)
    {
        m_Parent = newParent;
    }

    public void setChildren(List children)
    {
        m_Children = children;
    }


    public void setTypeTableEntry(TypeTableEntry newTypeTableEntry)
    {
        m_TypeTableEntry = newTypeTableEntry;
    }
    
    /**
     * @return List of TypeTableEntry-s
     */
    public List makeBFS() 
    {
        List result = new ArrayList();
        LinkedList queue = new LinkedList();
        
        result.add(m_TypeTableEntry);
        queue.addFirst(this);
        while (!queue.isEmpty())
        {
            // The queue's head is the node being expanded: its children go into both the result
            // and the queue, and then the head is removed. For a root with children A and B, where
            // A has child C, the result is root, A, B, C.
            for (Iterator it = ((TypeTreeNode) queue.getFirst()).m_Children.iterator(); 
                it.hasNext(); )
            {
                TypeTreeNode current = (TypeTreeNode) it.next();
                result.add(current.m_TypeTableEntry);
                queue.addLast(current);
            }
            queue.removeFirst();    
        }
        return result;
    }    
    
    /**
     * @return List of TypeTableEntry-s
     */
    public List makeSuperClasses() 
    {
        ArrayList result = new ArrayList();
        TypeTreeNode currNode = this;
        while(currNode != null)
        {
            result.add(currNode.m_TypeTableEntry);
            currNode = currNode.getParent();
        }
        return result;
    }
    
    

    public void addChild(TypeTreeNode child)
    {
        m_Children.add(child);
    }

    public boolean deleteChild(TypeTreeNode child)
    {
        return m_Children.remove(child);    
    }

    public boolean containsChild(TypeTreeNode child)
    {
        return m_Children.contains(child);    
    }

}
