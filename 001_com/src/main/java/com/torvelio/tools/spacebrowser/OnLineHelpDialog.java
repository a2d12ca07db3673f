/*
 * Modal, resizable help viewer that shows pages in a read-only editor pane with back and forward
 * history kept in two URL stacks. showOnlineHelp loads the default page and resets both stacks,
 * leaving the default as the only back entry. Hovering a link records its URL and shows it in the
 * status label. A click opens the recorded URL and pushes it. The Back and Forward handlers share
 * m_afterBack, because after Back the shown page also sits on top of the forward stack.
 */
package com.torvelio.tools.spacebrowser;

import com.borland.jbcl.layout.BoxLayout2;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class OnLineHelpDialog extends JDialog {
	/**
	 * Page set by showOnlineHelp; Back falls back to it whenever the back stack runs empty.
	 */
	public URL m_defaultURL = null;
	/**
	 * Hovered link URL, or null once the pointer leaves a link; clicks use it.
	 */
	public URL m_currentURL = null;
	public SpaceBrowser m_browser;
	
	public JEditorPane helpEditorPane = new JEditorPane();
	public JPanel buttonPanel = new JPanel();
	public JButton backButton = new JButton();
	public JButton forwardButton = new JButton();
	public JPanel statusPanel = new JPanel();
	public JLabel statusLabel = new JLabel();
	public BoxLayout2 boxLayout21 = new BoxLayout2();
	public BorderLayout borderLayout1 = new BorderLayout();
	public BoxLayout2 boxLayout22 = new BoxLayout2();
	
	public Border border1;
	/**
	 * Its top is the page being shown, except right after Back.
	 */
	public Stack backStack = new Stack();
	public Stack forwardStack = new Stack();
	/**
	 * True between a Back and the next Forward, telling Forward to discard the extra top entry.
	 */
	private boolean m_afterBack = false;
	
	
	
	public OnLineHelpDialog(SpaceBrowser browser) {
		super(browser, "Help SpaceBrowser", true);
		m_browser = browser;
		getContentPane().setLayout(borderLayout1);
		
		forwardButton.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
		forwardButton.setRequestFocusEnabled(false);
		backButton.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
		backButton.setRequestFocusEnabled(false);
		backButton.setPreferredSize(new Dimension(85, 20));
		backButton.setIcon(new ImageIcon(this.getClass().getResource("/image/browser/leftLine.gif")));
		forwardButton.setIcon(new ImageIcon(this.getClass().getResource("/image/browser/rightLine.gif")));
		backButton.setToolTipText("Back");
		forwardButton.setToolTipText("Forward");
		forwardButton.setPreferredSize(new Dimension(85, 20));
		statusPanel.setLayout(boxLayout21);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,2,5,0));
		buttonPanel.setPreferredSize(new Dimension(159, 27));
		buttonPanel.setLayout(boxLayout22);
		statusPanel.setBorder(BorderFactory.createEtchedBorder());
		statusPanel.setPreferredSize(new Dimension(41, 20));
		getContentPane().add(new JScrollPane(helpEditorPane), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		buttonPanel.add(backButton, null);
		buttonPanel.add(forwardButton, null);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);
		statusPanel.add(statusLabel, null);
		
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		helpEditorPane.setEditable(false);
		
		this.setResizable(true);
		// Closing disposes the dialog, so showOnlineHelp builds each new display on the same
		// instance state.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		this.pack();
		
		helpEditorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				try {
					// Keeps the URL of the hovered hyperlink and shows it in the status bar.
					// The click handler then navigates to it.
					m_currentURL = e.getEventType() == HyperlinkEvent.EventType.EXITED ? null : e.getURL();
					if (m_currentURL != null)
							statusLabel.setText(m_currentURL.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		// A click navigates to the hovered link URL. It clears forward history and pushes the
		// URL onto the back stack.
		helpEditorPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					// Clicks outside a link do nothing.
					if (m_currentURL == null)
							return;
					
					backButton.setEnabled(true);
					forwardButton.setEnabled(false);

					//clear forwards
					forwardStack.clear();
					
					/**
					 * keep the shown url on top of backStack
					 */
					backStack.push(m_currentURL);
					helpEditorPane.setPage(m_currentURL);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Example: back [default, A] with A shown and Forward disabled. A moves to
					// forward, then default is popped, pushed to forward and shown. Back, now
					// empty, gets default again and Back is disabled, leaving forward [A,
					// default].
					m_afterBack = true;
					/**
					 * keep current url in forwardStack
					 */
					if (!forwardButton.isEnabled())
							forwardStack.push(backStack.pop());
					
					forwardButton.setEnabled(true);

					/**
					 * set default page
					 */
					if (backStack.empty()) {
						backStack.push(m_defaultURL);
						helpEditorPane.setPage(m_defaultURL);
						backButton.setEnabled(false);
						return;
					}

					URL url = (URL) backStack.pop();
					
					forwardStack.push(url);
					
					helpEditorPane.setPage(url);

					/**
					 * test stack after back
					 */
					if (backStack.empty()) {
						// A pop that empties the stack re-seeds it with the default page and shows
						// that page instead, so the stack is never left empty.
						backStack.push(m_defaultURL);
						helpEditorPane.setPage(m_defaultURL);
						backButton.setEnabled(false);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		
		// Right after Back the shown forward entry is dropped unshown. Forward disables itself once
		// the forward stack is empty.
		forwardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					/**
					 * drop current url from forwardStack
					 */
					if (m_afterBack)
							forwardStack.pop();
					m_afterBack = false;

					backButton.setEnabled(true);
					
					/**
					 * forwardStack is empty
					 */
					if (forwardStack.empty()) {
						forwardButton.setEnabled(false);
						return;
					}

					URL url = (URL) forwardStack.pop();
					
					backStack.push(url);

					helpEditorPane.setPage(url);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Checked after the try too, so Forward disables even when setPage fails.
				if (forwardStack.empty())
						forwardButton.setEnabled(false);
			}
		});
	}
	
	
	/**
	 * A malformed address throws MalformedURLException before any state changes; a page load
	 * failure throws after the stacks are reset.
	 */
	public void showOnlineHelp(String defaultURLS) throws IOException {
		m_defaultURL = new URL(defaultURLS);
		
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		backStack.clear();
		forwardStack.clear();
		backStack.add(m_defaultURL);
		
		helpEditorPane.setPage(m_defaultURL);
		statusLabel.setText(m_defaultURL.toString());
		
		JSpaceUtilities.setLocationRelativeTo(this, m_browser);
		// Fixed size of 500 by 650 pixels, applied after the relative placement.
		setSize(500, 650);
		
		// The dialog is modal, so this call blocks the caller until it closes.
		show();
	}
}
