/*
 * Read-only text viewer dialog. The one-argument constructor builds a monospaced, non-editable
 * text area in a scroll pane with a Close button. The file constructor chains to it, reads the
 * whole resource into memory and shows it through setText. Close only hides the dialog, so the
 * owner may show it again or dispose of it.
 */
package com.torvelio.tools.cluster;

import com.torvelio.kernel.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog that shows a text (an XML file or preview) read-only.
 */
@SuppressWarnings("serial")
public class ViewFileDialog extends JDialog
{
	private final JTextArea textArea = new JTextArea();

	public ViewFileDialog(Window owner)
	{
		super(owner, "View File");
		textArea.setEditable(false);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		JScrollPane scroll = new JScrollPane(textArea);
		scroll.setPreferredSize(new Dimension(600, 450));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroll, BorderLayout.CENTER);

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack comes first so that centring over the owner uses the dialog's final size, which
		// comes from the 600x450 scroll pane.
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the file or resource <code>fileName</code> (a path, a home-relative path or a class
	 * path resource).
	 */
	public ViewFileDialog(Window owner, String fileName) throws IOException
	{
		this(owner);
		// ResourceLoader resolves the name; a null stream is reported as a FileNotFoundException
		// carrying the name, before anything is read.
		InputStream in = ResourceLoader.getResourceStream(fileName);
		if (in == null)
			throw new FileNotFoundException(fileName);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies 4096 bytes at a time until read signals the end of the stream; the finally
			// block closes the stream even if a read fails.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			// toString decodes the collected bytes with the platform's default charset.
			setText(out.toString());
		}
		finally
		{
			in.close();
		}
		setTitle(fileName);
	}

	public void setText(String text)
	{
		textArea.setText(text);
		// Moves the caret to the start so that the scroll pane shows the first line of the new
		// text.
		textArea.setCaretPosition(0);
	}
}
