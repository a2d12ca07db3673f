/*
 * Stand-in for org.pf.joi.Inspector (object inspector library, not served by Maven Central):
 * small working replacement written from its callers. Opens a Swing window that shows an object's
 * fields, read by reflection, as a tree that can be opened further.
 */
package org.pf.joi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Object inspector window. The tree shows the inspected object's fields (declared in its class
 * and its superclasses, static ones marked), array elements and collection/map members; a node is
 * read when it is opened, so cyclic object graphs can be browsed. The lower pane shows the
 * selected value's class and toString().
 */
public class Inspector {

    private Inspector() {
    }

    /**
     * Opens an inspector window on obj.
     *
     * @param title     window title (callers pass the object's uid)
     * @param obj       the object to inspect
     * @param relativeTo component the window is placed next to, or null for the screen centre
     * @param label     text shown above the tree (callers pass the class name)
     * @return the window opened
     */
    public static JFrame inspect(String title, Object obj, Component relativeTo, String label) {
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Item(label == null ? "object" : label, obj, false));
        addPlaceholder(root);
        final DefaultTreeModel model = new DefaultTreeModel(root);
        final JTree tree = new JTree(model);
        final JTextArea detail = new JTextArea(5, 40);
        detail.setEditable(false);

        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
                expand(node);
                model.nodeStructureChanged(node);
            }

            public void treeWillCollapse(TreeExpansionEvent e) {
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath p = e.getNewLeadSelectionPath();
                if (p == null) {
                    detail.setText("");
                    return;
                }
                Item item = (Item) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
                detail.setText(describe(item.value));
                detail.setCaretPosition(0);
            }
        });
        expand(root);
        model.nodeStructureChanged(root);
        tree.expandRow(0);

        JFrame frame = new JFrame(title == null ? "Inspector" : "Inspector - " + title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), new JScrollPane(detail));
        split.setResizeWeight(0.8);
        frame.getContentPane().add(new JLabel(" " + (obj == null ? "null" : obj.getClass().getName())), BorderLayout.NORTH);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.setSize(new Dimension(500, 450));
        frame.setLocationRelativeTo(relativeTo);
        frame.setVisible(true);
        return frame;
    }

    /** One line of the tree: the name (field, index or key) and the value. */
    private static final class Item {
        final String name;
        final Object value;
        final boolean isStatic;
        boolean read;

        Item(String name, Object value, boolean isStatic) {
            this.name = name;
            this.value = value;
            this.isStatic = isStatic;
        }

        public String toString() {
            String v;
            try {
                v = value == null ? "null" : value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
            } catch (RuntimeException e) {
                v = value.getClass().getName() + " (toString failed: " + e + ")";
            }
            if (v.length() > 200)
                v = v.substring(0, 200) + "...";
            return (isStatic ? "static " : "") + name + " = " + v;
        }
    }

    /** Stands for a field value reflection could not read. */
    private static final class Unreadable {
        private final Throwable why;

        Unreadable(Throwable why) {
            this.why = why;
        }

        public String toString() {
            return "<not readable: " + why + ">";
        }
    }

    private static String describe(Object value) {
        if (value == null)
            return "null";
        String s;
        try {
            s = String.valueOf(value);
        } catch (RuntimeException e) {
            s = "(toString failed: " + e + ")";
        }
        return value.getClass().getName() + "\n" + s;
    }

    private static boolean isLeafValue(Object v) {
        return v == null || v instanceof Unreadable || v instanceof String || v instanceof Number || v instanceof Boolean
                || v instanceof Character || v instanceof Class || v.getClass().isEnum();
    }

    private static void addPlaceholder(DefaultMutableTreeNode node) {
        Item item = (Item) node.getUserObject();
        if (!isLeafValue(item.value))
            node.add(new DefaultMutableTreeNode("..."));
    }

    /** Reads the children of a node's value, once. */
    private static void expand(DefaultMutableTreeNode node) {
        Item item = (Item) node.getUserObject();
        if (item.read)
            return;
        item.read = true;
        node.removeAllChildren();
        for (Item child : children(item.value)) {
            DefaultMutableTreeNode c = new DefaultMutableTreeNode(child);
            addPlaceholder(c);
            node.add(c);
        }
    }

    private static List<Item> children(Object obj) {
        List<Item> out = new ArrayList<Item>();
        if (isLeafValue(obj))
            return out;
        Class<?> cls = obj.getClass();
        if (cls.isArray()) {
            int n = Array.getLength(obj);
            for (int i = 0; i < n; i++)
                out.add(new Item("[" + i + "]", Array.get(obj, i), false));
            return out;
        }
        if (obj instanceof Map) {
            for (Object o : ((Map<?, ?>) obj).entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                out.add(new Item("[" + e.getKey() + "]", e.getValue(), false));
            }
            return out;
        }
        if (obj instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) obj)
                out.add(new Item("[" + i++ + "]", o, false));
            return out;
        }
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isSynthetic())
                    continue;
                String name = c == cls ? f.getName() : c.getSimpleName() + "." + f.getName();
                boolean isStatic = Modifier.isStatic(f.getModifiers());
                Object value;
                try {
                    f.setAccessible(true);
                    value = f.get(isStatic ? null : obj);
                } catch (Exception e) {
                    value = new Unreadable(e);
                } catch (LinkageError e) {
                    value = new Unreadable(e);
                }
                out.add(new Item(name, value, isStatic));
            }
        }
        return out;
    }
}
