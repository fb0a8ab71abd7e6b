/*
 * Starts the program in window mode through Main with a generated config, finds the frame by its
 * title, clicks its button on the Swing event thread and polls the text area until the run has
 * ended, then checks the log, the button and the written index. find searches the component tree
 * depth first and returns the first component of the requested type.
 */
package org.lanrino.pruefprogramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Window mode: needs a display (run the tests under xvfb-run where there is none).
 */
public class GuiTest {

	@TempDir
	Path tmp;

	static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void windowRunsTheCheck() throws Exception {
		Main.main(new String[] { "-c", MainTest.config(tmp, true) });
		JFrame frame = null;
		// The window can appear after main has returned, so visible frames are polled every 100 ms
		// for about ten seconds.
		for (int i = 0; i < 100 && frame == null; i++) {
			for (Frame candidate : Frame.getFrames()) {
				if (candidate.isVisible() && "Datenpruefprogramm v4.0.3".equals(candidate.getTitle())) {
					frame = (JFrame) candidate;
				}
			}
			Thread.sleep(100);
		}
		JButton button = find(frame.getContentPane(), JButton.class);
		JTextArea textArea = find(frame.getContentPane(), JTextArea.class);
		assertEquals("Pruefvorgang starten", button.getText());
		// The click runs on the event dispatch thread, as Swing requires, and the call waits until
		// it has been handled.
		SwingUtilities.invokeAndWait(button::doClick);
		// The run counts as finished once the log shows the "____" line and the button is enabled
		// again; the wait lasts about thirty seconds at most.
		for (int i = 0; i < 300 && !(textArea.getText().contains("____") && button.isEnabled()); i++) {
			Thread.sleep(100);
		}
		assertTrue(textArea.getText().contains("Pruefvorgang abgeschlossen."), textArea.getText());
		assertTrue(button.isEnabled());
		assertTrue(Files.exists(tmp.resolve("out/html/index.html")));
		frame.dispose();
	}
}
