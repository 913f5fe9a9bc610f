/*
 * Displays a raster image in a scrollable label. In full mode a toolbar offers fit-to-view
 * scaling, quarter turns either way and reloading. imageIcon holds what is currently shown,
 * possibly already scaled or rotated, while imageFile keeps the source, so refresh and resize call
 * open again to start from the original. In small mode there is no toolbar, and open shrinks an
 * image that is larger than the viewport. If the viewport has no size yet, a one-shot listener
 * does this on the first resize.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ImageViewer extends AbstractViewer {

	/**
	 * Replaced by each scale or rotate and null after close; the toolbar actions do nothing while
	 * it is null.
	 */
	private ImageIcon imageIcon = null;
	
	private File imageFile = null;
	
	private JPanel buttonPanel;
	private JLabel imageLabel;
	private JToolBar toolBar;
	private JButton scaleButton;
	private JButton rotateLeftButton;
	private JButton rotateRightButton;
	private JButton refreshButton;
	private JScrollPane scrollImgPane;

	/** Creates a new instance of ImageViewer
	 */
	public ImageViewer(boolean isSmallMode) {
		super(isSmallMode);
		initComponents();
		setOpaque(true);
	}
	
	private void initComponents() {
		
		setLayout(new BorderLayout());
		
		imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		
		scrollImgPane = new JScrollPane();
		if (isSmallMode()) {
			scrollImgPane.setBorder(null);
		}
		scrollImgPane.setViewportView(imageLabel);
		
		add(scrollImgPane, BorderLayout.CENTER);
		
		// In small mode the toolbar fields stay null and no button exists, so scaling is reached
		// only from open and the one-shot listener.
		if (!isSmallMode()) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
	
			scaleButton = new JButton();
			scaleButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-image-resize24.gif")));
			scaleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					scaleButtonActionPerformed(evt);
				}
			});
			toolBar.add(scaleButton);
	
			rotateRightButton = new JButton();
			rotateRightButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-rotate-right24.gif")));
			rotateRightButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					rotateRightButtonActionPerformed(evt);
				}
			});
			toolBar.add(rotateRightButton);
	
			rotateLeftButton = new JButton();
			rotateLeftButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-rotate-left24.gif")));
			rotateLeftButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					rotateLeftButtonActionPerformed(evt);
				}
			});
			toolBar.add(rotateLeftButton);
	
			refreshButton = new JButton();
			refreshButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-refresh24.gif")));
			refreshButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					refreshButtonActionPerformed(evt);
				}
			});
			toolBar.add(refreshButton);
			
			buttonPanel.add(toolBar);
			
			add(buttonPanel, BorderLayout.PAGE_START);
		}
	}
	
	/**
	 * Rotations act on the image currently shown, so they compound with earlier scaling and
	 * rotation; refresh goes back to the file.
	 */
	private void rotateLeftButtonActionPerformed(ActionEvent evt) {
		if (imageIcon != null) {
			imageIcon = new ImageIcon(rotateImage(imageIcon.getImage(), false));
			imageLabel.setIcon(imageIcon);
		}
	}
	
	private void rotateRightButtonActionPerformed(ActionEvent evt) {
		if (imageIcon != null) {
			imageIcon = new ImageIcon(rotateImage(imageIcon.getImage(), true));
			imageLabel.setIcon(imageIcon);
		}
	}
	
	private void refreshButtonActionPerformed(ActionEvent evt) {
		if (imageFile != null) {
			try {
				open(imageFile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Fits while keeping the aspect ratio: the width becomes the viewport width and the height is
	 * derived from it, or, if that is too tall, the height is clamped and the width derived. For
	 * an 800×600 image in a 400×200 viewport, 400 gives a height of 300, which exceeds 200, so the
	 * result is 266×200 after integer division. A smaller image is enlarged the same way when the
	 * button is pressed.
	 */
	private void scaleButtonActionPerformed(ActionEvent evt) {
		if (imageIcon != null) {

			Dimension viewSize = scrollImgPane.getViewport().getSize();

			Image imageIN = imageIcon.getImage();

			int widthIN = imageIN.getWidth(this);
			int heightIN = imageIN.getHeight(this);

			int widthOUT = (int)viewSize.getWidth();
			int heightOUT = widthOUT * heightIN / widthIN;

			if (heightOUT > viewSize.getHeight()) {
				heightOUT = (int)viewSize.getHeight();
				widthOUT = heightOUT * widthIN / heightIN;
			}

			// ReplicateScaleFilter resizes by repeating or dropping pixels, with no smoothing.
			ImageFilter replicate = new java.awt.image.ReplicateScaleFilter(widthOUT, heightOUT);

			ImageProducer prod = new java.awt.image.FilteredImageSource(imageIN.getSource(), replicate);

			Image imageOUT = createImage(prod);

			imageIcon = new ImageIcon(imageOUT);

			imageLabel.setIcon(imageIcon);
		}
	}
	
	/**
	 * The output canvas swaps width and height. Turning about a point on the diagonal lands the
	 * image exactly inside it: right uses (h/2, h/2), mapping (x, y) to (h−y, x), so for a 200×100
	 * image the top-left pixel moves to (100, 0), the top-right of the 100×200 canvas. Left uses
	 * (w/2, w/2), mapping (x, y) to (y, w−x). Both buffers are TYPE_INT_RGB, so alpha is dropped.
	 */
	private Image rotateImage(Image image, boolean right) {
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D bufImageGraphics = bufferedImage.createGraphics();
		bufImageGraphics.drawImage(image, 0, 0, null);

		AffineTransform tx = new AffineTransform();

		if (right) {
			tx.rotate(Math.toRadians(90.0), image.getHeight(null) / 2, image.getHeight(null) / 2);
		}
		else {
			tx.rotate(Math.toRadians(-90.0), image.getWidth(null) / 2, image.getWidth(null) / 2);
		}

		BufferedImage bufferedImageOUT = new BufferedImage(image.getHeight(null), image.getWidth(null), BufferedImage.TYPE_INT_RGB);
		((Graphics2D)bufferedImageOUT.getGraphics()).drawImage(image, tx, null);

		return Toolkit.getDefaultToolkit().createImage(bufferedImageOUT.getSource());
	}
	
	public void open(File file) throws Exception {
		
		// The label is cleared before reading, so it shows nothing if the read below throws.
		if (imageIcon != null) {
			imageIcon = null;
			imageLabel.setIcon(null);
		}
		
		// The image is decoded before imageFile is assigned, so a failed read leaves imageFile
		// pointing at the previous file.
		imageIcon = new ImageIcon(ImageIO.read(file));
		imageFile = file;
		
		if (isSmallMode()) {
			Dimension viewSize = scrollImgPane.getViewport().getSize();
			
			// Both sides being non-positive means the viewport has not been laid out yet, so
			// fitting is deferred to the first resize of the scroll pane.
			if (viewSize.getWidth() <= 0 && viewSize.getHeight() <= 0) {
				scrollImgPane.addComponentListener(new ScrollPaneComponentListener());
			}
			else if (imageIcon.getIconWidth() > viewSize.getWidth() || imageIcon.getIconHeight() > viewSize.getHeight()) {
				scaleButtonActionPerformed(null);
			}
			else {
				imageLabel.setIcon(imageIcon);
			}
		}
		else {
			imageLabel.setIcon(imageIcon);
		}
	}
	
	public void close() {
		imageIcon = null;
		imageLabel.setIcon(null);
	}
	
	/**
	 * Reopening from the file recomputes the fit for the new viewport size; if that fails, the
	 * icon is dropped so later toolbar actions do nothing.
	 */
	public void resize() {
		if (imageIcon != null) {
			try {
				open(imageFile);
			} catch (Exception ex) {
				imageIcon = null;
			}
		}
	}
	
	/**
	 * Removes itself after the first resize, so the deferred fit happens once; if the image was
	 * closed in the meantime, the label is simply cleared.
	 */
	private class ScrollPaneComponentListener implements ComponentListener {
		public void componentHidden(ComponentEvent e) {
		}
		public void componentMoved(ComponentEvent e) {
		}
		public void componentResized(ComponentEvent e) {
			Dimension viewSize = scrollImgPane.getViewport().getSize();
			if (imageIcon != null && (imageIcon.getIconWidth() > viewSize.getWidth() || imageIcon.getIconHeight() > viewSize.getHeight())) {
				scaleButtonActionPerformed(null);
			}
			else {
				imageLabel.setIcon(imageIcon);
			}
			scrollImgPane.removeComponentListener(this);
		}
		public void componentShown(ComponentEvent e) {
		}
	}
}
