/*
 * Swing panel with two lists whose public models hold the available and the selected items; the
 * add and remove buttons move the highlighted entries between them. setListModels refills both
 * models, keeping each item in one list only and dropping the excluded one. getSelectedItems and
 * saveSettings read the selected model back. A button is enabled only while the panel is enabled
 * and its source list has a highlighted entry, and an optional ISelectionFilter can veto moving
 * items back.
 */
package com.torvelio.tools.cluster;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Two lists, available items and selected items, with buttons moving the chosen items from one to
 * the other. One item (e.g. the group being edited) can be left out of the available items.
 */
@SuppressWarnings("serial")
public class TwoSelectionListPanel extends JPanel
{
	/** Asked before selected items are moved back to the available list; false keeps them. */
	public interface ISelectionFilter
	{
		public boolean process();
	}

	/**
	 * Public so callers can read or fill them; the JLists below are built on these same instances.
	 */
	public DefaultListModel availableItemsModel = new DefaultListModel();
	public DefaultListModel selectedItemsModel = new DefaultListModel();

	private final JList availableList = new JList(availableItemsModel);
	private final JList selectedList = new JList(selectedItemsModel);
	private final JButton addButton = new JButton(">");
	private final JButton removeButton = new JButton("<");
	/** items are kept as their names (toString) */
	private final boolean itemsAsNames;
	/**
	 * Compared with each item's toString, and replaced on every setListModels call.
	 */
	private String excludedItem;
	private ISelectionFilter selectionFilter;

	/**
	 * @param itemsAsNames keep the items as their names (toString) rather than as the objects
	 * @param excludedItem name of an item never offered, or null
	 */
	public TwoSelectionListPanel(boolean itemsAsNames, String excludedItem)
	{
		this.itemsAsNames = itemsAsNames;
		this.excludedItem = excludedItem;

		setLayout(new GridBagLayout());
		JScrollPane availableScroll = new JScrollPane(availableList);
		availableScroll.setBorder(BorderFactory.createTitledBorder("Available"));
		JScrollPane selectedScroll = new JScrollPane(selectedList);
		selectedScroll.setBorder(BorderFactory.createTitledBorder("Selected"));
		JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 5));
		buttons.add(addButton);
		buttons.add(removeButton);

		Insets insets = new Insets(2, 2, 2, 2);
		add(availableScroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, insets, 0, 0));
		add(buttons, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, insets, 0, 0));
		add(selectedScroll, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, insets, 0, 0));

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				move(availableList, availableItemsModel, selectedItemsModel);
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The filter is asked once per click, before anything moves, and only for the
				// remove direction.
				if (selectionFilter == null || selectionFilter.process())
					move(selectedList, selectedItemsModel, availableItemsModel);
			}
		});
		ListSelectionListener updater = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				updateButtons();
			}
		};
		availableList.addListSelectionListener(updater);
		selectedList.addListSelectionListener(updater);
		// Both lists start with nothing highlighted, so both buttons start disabled.
		updateButtons();
	}

	public void setSelectionFilter(ISelectionFilter filter)
	{
		selectionFilter = filter;
	}

	/** Fills the lists: the available items not selected and the selected items, less the excluded one. */
	public void setListModels(Vector availableItems, Vector selectedItems, String excludedItem)
	{
		// Null vectors pass through as null arrays, which the array version treats as empty.
		setListModels(availableItems == null ? null : availableItems.toArray(),
				selectedItems == null ? null : selectedItems.toArray(), excludedItem);
	}

	public void setListModels(Object[] availableItems, Object[] selectedItems, String excludedItem)
	{
		this.excludedItem = excludedItem;
		availableItemsModel.clear();
		selectedItemsModel.clear();
		// Keeps the original objects, so an available item is also skipped when it equals a
		// selected object, not only when it equals its converted form.
		List selected = selectedItems == null ? null : Arrays.asList(selectedItems);
		// Selected items are added first so that the duplicate test below can look in the selected
		// model.
		if (selectedItems != null)
			for (int i = 0; i < selectedItems.length; i++)
				if (isOffered(selectedItems[i]))
					selectedItemsModel.addElement(toItem(selectedItems[i]));
		if (availableItems != null)
			for (int i = 0; i < availableItems.length; i++)
			{
				Object item = toItem(availableItems[i]);
				// Example with names kept: available g1, g2, g3, selected g2 and excluded g1 give
				// selected [g2] and available [g3]. Duplicates within the available array itself
				// are not merged.
				if (isOffered(item) && !selectedItemsModel.contains(item)
						&& (selected == null || !selected.contains(availableItems[i])))
					availableItemsModel.addElement(item);
			}
		updateButtons();
	}

	/**
	 * Null items are never offered.
	 */
	private boolean isOffered(Object item)
	{
		return item != null && (excludedItem == null || !excludedItem.equals(item.toString()));
	}

	private Object toItem(Object item)
	{
		// Converts only when itemsAsNames is set; null stays null.
		return itemsAsNames && item != null ? item.toString() : item;
	}

	private void move(JList fromList, DefaultListModel from, DefaultListModel to)
	{
		// Items are taken in index order and appended one by one to the other list; removeElement
		// drops the first equal entry.
		Object[] items = fromList.getSelectedValues();
		for (int i = 0; i < items.length; i++)
		{
			from.removeElement(items[i]);
			to.addElement(items[i]);
		}
		updateButtons();
	}

	private void updateButtons()
	{
		addButton.setEnabled(isEnabled() && !availableList.isSelectionEmpty());
		removeButton.setEnabled(isEnabled() && !selectedList.isSelectionEmpty());
	}

	/**
	 * Overrides setEnabled so the lists and buttons follow the panel; updateButtons also checks
	 * isEnabled, so a disabled panel keeps both buttons off whatever is highlighted.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		availableList.setEnabled(enabled);
		selectedList.setEnabled(enabled);
		updateButtons();
	}

	public boolean hasSelectedItems()
	{
		return !selectedItemsModel.isEmpty();
	}

	/** @return the names of the selected items */
	public String[] getSelectedItems()
	{
		// Uses toString, so with itemsAsNames off the objects' string forms are returned.
		String[] items = new String[selectedItemsModel.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = selectedItemsModel.get(i).toString();
		return items;
	}

	/** Empties both lists. */
	public void reset()
	{
		// The excluded item and the filter are left as they are.
		availableItemsModel.clear();
		selectedItemsModel.clear();
		updateButtons();
	}

	/** @return the selected items, a Vector */
	public Object saveSettings()
	{
		// Builds a new Vector on each call, holding the same item objects in list order; it is
		// empty when nothing is selected.
		Vector result = new Vector(selectedItemsModel.size());
		for (int i = 0; i < selectedItemsModel.size(); i++)
			result.add(selectedItemsModel.get(i));
		return result;
	}
}
