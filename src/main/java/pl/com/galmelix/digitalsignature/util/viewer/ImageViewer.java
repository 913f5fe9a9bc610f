/*
 * Displays a raster image, decoded with ImageIO from a path, File or byte array, inside a scroll
 * pane; in full mode a toolbar can fit it to the viewport or turn it by 90 degrees. The picture
 * currently shown lives in imageIcon, and the toolbar actions replace it with a transformed copy.
 * imageFileName or imageBuffer remember the source of the last open, so that resize can decode it
 * afresh. In small mode there is no toolbar, and showImage fits oversized images to the viewport,
 * deferring to a one-shot component listener when the viewport has not been laid out yet.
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
import java.awt.image.FilteredImageSource;
import java.awt.image.ReplicateScaleFilter;
import java.io.ByteArrayInputStream;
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

	private static final long serialVersionUID = -5627314792270504585L;
	
	private ImageIcon imageIcon = null;
	
	/**
	 * Each open sets one of these two fields and clears the other, which tells resize where to
	 * reload the image from.
	 */
	private String imageFileName = null;
	private byte[] imageBuffer = null;
	
	private JPanel buttonPanel;
	private JLabel imageLabel;
	private JToolBar toolBar;
	private JButton rotateLeftButton;
	private JButton rotateRightButton;
	private JButton scaleButton;
	private JScrollPane scrollImgPane;
	
	public ImageViewer(boolean smallMode) {
		super(smallMode);
		initComponents();
		this.setOpaque(true);
	}
	
	/** Inicjalizacja komponentów */
	private void initComponents() {

		this.setLayout(new BorderLayout());

		imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		
		scrollImgPane = new JScrollPane();
		// - dostosowujemy kształt
		if(isSmallMode()) {
			this.scrollImgPane.setBorder(null);
		}
		this.scrollImgPane.setViewportView(imageLabel);
		this.add(scrollImgPane, BorderLayout.CENTER);
		if (!isSmallMode()) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			scaleButton = new JButton();
			scaleButton.setIcon(new ImageIcon(this.getClass().getResource(
					"/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-image-resize24.gif")));
			scaleButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							scaleButtonActionPerformed(evt);
						}
					}
			);
			toolBar.add(scaleButton);
			rotateRightButton = new JButton();
			rotateRightButton.setIcon(new ImageIcon(this.getClass().getResource(
					"/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-rotate-right24.gif")));
			rotateRightButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							rotateRightButtonActionPerformed(evt);
						}
					}
			);
			toolBar.add(rotateRightButton);
			rotateLeftButton = new JButton();
			rotateLeftButton.setIcon(new ImageIcon(this.getClass().getResource(
					"/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-rotate-left24.gif")));
			rotateLeftButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							rotateLeftButtonActionPerformed(evt);
						}
					}
			);
			toolBar.add(rotateLeftButton);
			buttonPanel.add(toolBar);
			this.add(buttonPanel, BorderLayout.PAGE_START);
		}
	}
	
	private void rotateLeftButtonActionPerformed(ActionEvent evt) {
		if (this.imageIcon != null) {
			// Each turn rotates the image currently shown, so turns accumulate; a new open or a
			// resize starts again from the decoded image.
			this.imageIcon = new ImageIcon(rotateImage(this.imageIcon.getImage(), false));// Left.
			imageLabel.setIcon(imageIcon);
		}
	}

	private void rotateRightButtonActionPerformed(ActionEvent evt) {
		if (this.imageIcon != null) {
			this.imageIcon = new ImageIcon(rotateImage(this.imageIcon.getImage(), true));// Right.
			imageLabel.setIcon(imageIcon);
		}
	}

	private void scaleButtonActionPerformed(ActionEvent evt) {
		if (this.imageIcon != null) {
			// Fits the shown image into the viewport while keeping its aspect ratio: 800x400 in a
			// 400x300 viewport becomes 400x200, while 400x800 would first get height 800, which is
			// too tall, so it becomes 150x300 instead.
			Dimension d = scrollImgPane.getViewport().getSize();
			Image img = (this.imageIcon).getImage();	
			int defWidth = img.getWidth(this);
			int defHeight = img.getHeight(this);
			int newWidth = (int)d.getWidth();
			// Uses integer arithmetic; the width is tried first, and the height limit is used only
			// when the width-based height does not fit.
			int newHeight = defHeight * newWidth / defWidth;
			if(newHeight > d.getHeight()) {
				newHeight = (int)d.getHeight();
				newWidth = defWidth * newHeight / defHeight;
			}
			// ReplicateScaleFilter duplicates or drops pixels without smoothing, and it works on
			// the current icon, so repeated fits rescale an already scaled picture.
			ReplicateScaleFilter filter = new ReplicateScaleFilter(newWidth, newHeight);
			Image scaledImage = createImage(new FilteredImageSource(img.getSource(), filter));
			this.imageIcon = new ImageIcon(scaledImage);
			imageLabel.setIcon(this.imageIcon);
		}
	}	
		
	private Image rotateImage(Image srcImage, boolean clockwise) {
	    BufferedImage bufferedImage = new BufferedImage(srcImage.getWidth(null), 
	    		srcImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
	    Graphics2D graphics = bufferedImage.createGraphics();
	    graphics.drawImage(srcImage, 0, 0, null);
	    
        AffineTransform affineTransform = new AffineTransform();
        // Rotating about (h/2, h/2) maps a source pixel (x, y) to (h - y, x), so a w by h picture
        // lands exactly inside the h by w target; for a 200x100 image, pixel (0,0) goes to
        // (100,0).
        if(clockwise) {
            affineTransform.rotate(Math.toRadians(90), 
            		srcImage.getHeight(null) / 2, 
            		srcImage.getHeight(null) / 2);
        } else {
            // Turning the other way about (w/2, w/2) maps (x, y) to (y, w - x), which also fills
            // the h by w target.
            affineTransform.rotate(Math.toRadians(-90), 
            		srcImage.getWidth(null) / 2, 
            		srcImage.getWidth(null) / 2);
        }	    
        // Width and height are swapped for the turned picture.
        BufferedImage destBufferedImage = new BufferedImage(
                srcImage.getHeight(null), srcImage.getWidth(null), 
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) destBufferedImage.getGraphics();
        g.drawImage(srcImage, affineTransform, null);
        return Toolkit.getDefaultToolkit().createImage(destBufferedImage.getSource());
	}
	
	/**
	 * Pokazanie obrazu.
	 * @param img
	 * @throws Exception
	 */
	protected void showImage(final BufferedImage img) throws Exception {
		if(this.imageIcon!=null) {
			this.imageIcon = null;
			imageLabel.setIcon(null);
		}
		this.imageIcon = new ImageIcon(img);
		//- aby obraz o dużych wymiarach, nie rozepchał ekranu
		if(isSmallMode()) {
			Dimension d = scrollImgPane.getViewport().getSize();
			//- wykrywamy pierwszy raz
			if(d.getWidth() <= 0 && d.getHeight() <= 0) {
				scrollImgPane.addComponentListener(new ScrollPaneComponentListener());
			} else {
				//- jak jest za duży to skalujemy do wymiarów panelu
				if(this.imageIcon.getIconWidth() > d.getWidth() ||
				   this.imageIcon.getIconHeight() > d.getHeight() ) {
					// Passing null is harmless because the scale handler does not use its event.
					this.scaleButtonActionPerformed(null);
				} else {
					// - jak nieduży to wyświetlamy 1:1
					imageLabel.setIcon(this.imageIcon);
				}
			}
		} else {
			// Full mode shows the image at its natural size; the user can fit it with the toolbar.
			imageLabel.setIcon(this.imageIcon);
		}

	}	
	
	/*
	 * Otwiera plik do podglądu.
	 */
	@Override
	public void openDocument(String fileName) throws Exception {
		BufferedImage im = ImageIO.read(new File(fileName));
		this.imageFileName = fileName;
		this.imageBuffer = null;
		showImage(im);
	}
		
	/***
	 * Otwiera bufor do podglądu.
	 */
	@Override
	public void openDocument(byte[] buff, String name) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(buff);
		BufferedImage im = ImageIO.read(bis);
		// The name argument is not used.
		this.imageBuffer = buff;
		this.imageFileName = null;
		showImage(im);
	}

	/*
	 * Zamyka wyświetlacz.
	 */
	@Override
	public void closeDocument() {
		this.imageIcon = null;
		imageLabel.setIcon(null);
	}

	/*
	 * Ponownie wczytuje obraz, aby dopasować go do aktualnego rozmiaru.
	 */
	@Override
	public void resize() {
		// Reloads only while an image is shown, so nothing is reopened after closeDocument.
		if (this.imageIcon != null) {
			try {
				if (this.imageFileName != null) {
					// Reopening decodes the source again and runs showImage, which in small mode
					// refits the picture to the new viewport size; rotations and earlier fits are
					// lost.
					openDocument(this.imageFileName);
				} else {
					openDocument(this.imageBuffer, null);
				}
			} catch (Exception e) {
				// A failed reload clears the icon, so the next resize does not retry it.
				this.imageIcon = null;
			}
		}
	}

	/**
	 * One-shot listener: on the first resize after a deferred open, it fits or shows the image,
	 * then removes itself so that later resizes leave the picture alone.
	 */
	private class ScrollPaneComponentListener implements ComponentListener {

		@Override
		public void componentResized(ComponentEvent ev) {
			Dimension d = scrollImgPane.getViewport().getSize();
			//- jak jest za duży to skalujemy do wymiarów panelu
			if(imageIcon != null && (imageIcon.getIconWidth() > d.getWidth() ||
			   imageIcon.getIconHeight() > d.getHeight()) ) {
				scaleButtonActionPerformed(null);
			} else {
				// - jak nieduży to wyświetlamy 1:1
				imageLabel.setIcon(imageIcon);
			}
			//- odpinamy słuchacza
			scrollImgPane.removeComponentListener(this);
			
		}

		@Override
		public void componentMoved(ComponentEvent arg0) {
		}

		@Override
		public void componentShown(ComponentEvent arg0) {
		}

		@Override
		public void componentHidden(ComponentEvent arg0) {
		}
		
		
		
	}

	
	/*
	 * Otwiera plik do podglądu.
	 */
	@Override
	public void openDocument(File f) throws Exception {
		BufferedImage im = ImageIO.read(f);
		this.imageFileName = f.getPath();
		this.imageBuffer = null;
		showImage(im);
	}
	
}
