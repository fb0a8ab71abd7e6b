/*
 * Shows a Swing window with a start button above a read-only, scrolling text area, and acts as a
 * Logger whose out and err text both land in that area. start builds the window on the event
 * dispatch thread. The button runs the given task on a new thread and stays disabled until the
 * task returns. Log calls from that worker thread are handed back to the event dispatch thread
 * before they touch the text area.
 */
package org.lanrino.pruefprogramm;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.lanrino.pruefprogramm.logging.Logger;

public class GUI extends Logger {
	
	private final JTextArea textArea = new JTextArea();
	
	public void start(Runnable runnable, String name, String version) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// textarea vorbereiten
				GUI.this.textArea.setEditable(false);
				
				// frame
				JFrame frame = new JFrame(name + " v" + version);
				frame.setSize(800, 600);
				frame.setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));
				
				// icon
				URL imgUrl = GUI.class.getClassLoader().getResource("logo/LANRINO_Logo_48.png");
				frame.setIconImage(Toolkit.getDefaultToolkit().getImage(imgUrl));
				
				// button
				JButton button = new JButton("Pruefvorgang starten");
				button.setAlignmentX(Component.CENTER_ALIGNMENT);
				
				// button listener
				button.addActionListener(new ButtonListener(button, runnable));
				
				// gui hinzufuegen
				frame.add(button);
				JScrollPane scrollPane = new JScrollPane(GUI.this.textArea);
				frame.add(scrollPane);
				
				// Closing the window ends the whole JVM, including a check still running on the
				// worker thread.
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				frame.setVisible(true);
			}
			
		});
	}
	
	public static class ButtonListener implements ActionListener {
		
		private final Runnable runnable;
		private final JButton button;
		
		ButtonListener(JButton button, Runnable runnable) {
			this.button = button;
			this.runnable = runnable;
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			// The button is disabled before the thread starts, so a second click cannot launch a
			// parallel run while one is active.
			this.button.setEnabled(false);
			
			// Pruefung in eigenem Thread ausfuehren
			new Thread() {
				@Override
				public void run() {
					ButtonListener.this.runnable.run();
					// Swing components are changed only on the event dispatch thread, so
					// re-enabling is queued there. If the task throws, this line is skipped and
					// the button stays disabled.
					SwingUtilities.invokeLater(() -> ButtonListener.this.button.setEnabled(true));
				}
			}.start();
		}
		
	}
	
	@Override
	public void out(String out) {
		// The check logs from its own thread, so the text area is changed on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			this.textArea.append(out);
			// automatisch an ende scrollen
			this.textArea.setCaretPosition(this.textArea.getDocument().getLength());
		});
	}
	
	@Override
	public void err(String out) {
		this.out(out);
	}
	
}
