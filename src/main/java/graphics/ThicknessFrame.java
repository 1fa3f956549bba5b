/*
 * A window shows one or two histogram thickness grids side by side. A bottom bar holds a frame
 * slider and min/max fields for the colour range. The frame listens to the last histogram given:
 * frameChanged extends the slider to its newest frame and recomputes the range across both
 * histograms. The slider sets the frame on every panel, and Update copies the typed bounds into
 * them. The panels repaint on their own timers, so neither path calls repaint.
 */
package graphics;

import histogram.ZenrorelHistogram2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ThicknessFrame extends JFrame implements ActionListener, ChangeListener, FrameListener {

	ZenrorelHistogram2 hist1 = null;
	ZenrorelHistogram2 hist2 = null;
	
	ThicknessPanel p1, p2;
	
	JPanel controls;
	
	JSlider frameSlider;
	
	JLabel frameLabel;
	
	JTextField minBox, maxBox;
	
	JButton updateButton;
	
	/**
	 * The colour range shared by every panel.
	 */
	double min, max;
	
	public ThicknessFrame(ZenrorelHistogram2 hist1, ZenrorelHistogram2 hist2) {
		this.hist1 = hist1;
		this.hist2 = hist2;
		
		// Only hist2 is listened to in the two-panel layout.
		hist2.addFrameListener(this);
		
		init();
		
		// Add the two panels.
		p1 = new ThicknessPanel(hist1);
		p2 = new ThicknessPanel(hist2);
		
		GridLayout grid = new GridLayout(1, 2, 10, 0);
		
		JPanel main = new JPanel();
		main.setLayout(grid);
		
		main.add(p1);
		main.add(p2);
		
		getContentPane().add(main);
		
		checkMinMax();
		setVisible(true);
	}
	
	public ThicknessFrame(ZenrorelHistogram2 hist1) {
		
		this.hist1 = hist1;
		
		hist1.addFrameListener(this);
		
		init();
		
		p1 = new ThicknessPanel(hist1);
		
		getContentPane().add(p1);
		
		checkMinMax();
		setVisible(true);
	}
	
	/**
	 * Sizes the window to 90% of the screen and centres it; a 1920-pixel width gives 1728 with a
	 * 96-pixel offset. The fields start at the default 0.0 until checkMinMax runs. The slider
	 * covers 0..hist1.frame and starts at the last frame.
	 */
	public void init() {
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		
		setSize(dim.width-dim.width/10, dim.height-dim.height/10);
		
		int w = (int)((dim.width - getWidth())/2.0);
		int h = (int)((dim.height - getHeight())/2.0);
		
		setLocation(w, h);
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		setBackground(Color.darkGray);
		
		// Add the controls.
		controls = new JPanel();
		controls.setBackground(Color.lightGray);
			
		controls.add(new JLabel("Min:", SwingConstants.LEADING));
		minBox = new JTextField(Double.toString(min));
		controls.add(minBox);
		
		controls.add(new JLabel("Max:", SwingConstants.LEADING));
		maxBox = new JTextField(Double.toString(max));
		controls.add(maxBox);
		
		updateButton = new JButton("Update");
		updateButton.addActionListener(this);
		controls.add(updateButton);
		
		// Create the slider
		frameSlider = new JSlider(0, hist1.frame,  hist1.frame);
		frameSlider.addChangeListener(this);
		frameLabel = new JLabel("Frame: " + hist1.frame);
		
		controls.add(frameSlider);
		controls.add(frameLabel);
		
		getContentPane().add(controls, BorderLayout.SOUTH);
	}
	
	
	
	@Override
	public void stateChanged(ChangeEvent e) {
		
		if (e.getSource() == frameSlider) {
			p1.setFrame(frameSlider.getValue());
			if (p2 != null) {
				p2.setFrame(frameSlider.getValue());
			}
			frameLabel.setText("Frame: " + frameSlider.getValue());			
		}
		
	}
	
	@Override
	public void frameChanged() {
		// Follows hist2 when it is present, since that is the histogram this frame is registered
		// with.
		if (hist2 != null) {
			frameSlider.setMaximum(hist2.frame);
			frameSlider.setValue(hist2.frame);
		}
		else {
			frameSlider.setMaximum(hist1.frame);
			frameSlider.setValue(hist1.frame);
		}
		
		checkMinMax();
		
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Non-numeric text makes parseDouble throw. If only max fails, min has already been
		// parsed, but the panels keep their old bounds.
		min = Double.parseDouble(minBox.getText());
		max = Double.parseDouble(maxBox.getText());
		
		p1.min = min;
		p1.max = max;
		
		if(p2 != null) {
			p2.min = min;
			p2.max = max;
		}
	}
	
	/**
	 * Takes the union of the histograms' ranges; 2..5 and 1..4 give 1..5. The fields show two
	 * decimals.
	 */
	public void checkMinMax() {
		min = hist1.min;
		max = hist1.max;
		
		if (p2 != null) {
			if (hist2.min < min)
				min = hist2.min;
			
			if (hist2.max > max)
				max = hist2.max;
			
			p2.min = min;
			p2.max = max;
		}
		
		p1.min = min;
		p1.max = max;
		
		minBox.setText(String.format("%.2f", min));
		maxBox.setText(String.format("%.2f", max));
		
	}
	
}
