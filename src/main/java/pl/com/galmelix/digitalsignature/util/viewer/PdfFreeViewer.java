/*
 * Shows a PDF in a Swing panel as one rendered page image inside a scroll pane, with a toolbar for
 * paging, zooming, fitting and, in the large toolbar, rotating. A document is read from a path, a
 * File or a byte array into a ByteBuffer and parsed by PDFFile in openInternal, which renders the
 * first page at its natural size. Each later navigation or zoom handler changes the shared page,
 * scale or rotation fields and then calls showPage to render again. The small toolbar's handlers
 * forward to the same handlers as the large one, so both share that state. A document must be
 * opened before any button is used, because the handlers read pdfFile and pdfPage.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ReplicateScaleFilter;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;

public class PdfFreeViewer extends AbstractViewer implements Printable {

  private static final long serialVersionUID = 5955891649336239741L;

  /**
   * Current page number, counted from 1 as PDFFile.getPage expects; the navigation handlers keep
   * it between 1 and the page count.
   */
  private int page = 1;

  /**
   * Zoom factor that showPage applies to the page rendered at its bounding-box size, so 0.8 gives
   * 80% of the natural pixel size; zoom buttons keep it between 0.2 and 2.0, while the fit
   * handlers can set any ratio.
   */
  private float scale = 0.8f;

  /**
   * Rotation in degrees applied after rendering; the rotate handlers keep it at 0, 90, 180 or 270.
   */
  private int rotation = 0;

  private boolean isOpen = false;

  /**
   * Icon currently shown in viewPDF; the fit methods rescale this image rather than the page
   * itself.
   */
  private ImageIcon imageIcon = null;

  /**
   * Parsed document, set by openInternal and read by every navigation handler and by showPage.
   */
  private PDFFile pdfFile = null;

  /**
   * Handle of the page now shown; showPage calls finish on it before fetching the next page.
   */
  private PDFPage pdfPage = null;

  /**
   * File that backs the memory-mapped buffer for the path and File variants of openDocument;
   * closeDocument closes it.
   */
  private RandomAccessFile raf = null;

  /**
   * Fields ending in 24 belong to the large toolbar and fields ending in 16 to the small one;
   * initComponents builds only one set, so the other set stays null, which is why showPage and
   * openInternal null-check each field before writing to it.
   */
  private JButton backButton24;

  private JButton backButton16;

  private JButton endButton24;

  private JButton endButton16;

  private JButton fbackButton24;

  private JButton fforwardButton24;

  private JButton forwardButton24;

  private JButton forwardButton16;

  private JLabel label24;

  private JLabel label16;

  private JToolBar toolBar24;

  private JToolBar toolBar16;

  private JPanel buttonPanel24;

  private JTextField pageCountField24;

  private JTextField pageCountField16;

  private JTextField pageNumberField24;

  private JFormattedTextField pageNumberField16;

  private JTextField percentField24;

  private JButton rotateLeftButton24;

  private JButton rotateRightButton24;

  private JButton scaleHeightButton24;

  private JButton scaleHeightButton16;

  private JButton scaleWidthButton24;

  private JButton scaleWidthButton16;

  private JScrollPane scrollPDFPane;

  private JPanel buttonPanel16;

  private JButton startButton24;

  private JButton startButton16;

  private JLabel viewPDF;

  private JButton zoomInButton24;

  private JButton zoomInButton16;

  private JButton zoomOutButton24;

  private JButton zoomOutButton16;

  /**
   * The superclass gets smallMode first because initComponents asks isSmallMode() which toolbar to
   * build.
   */
  public PdfFreeViewer(boolean smallMode) {
    super(smallMode);
    initComponents();
  }

  /**
   * Builds the scroll pane holding the page label in the center and one toolbar at the top, picked
   * by the mode passed to the constructor.
   */
  private void initComponents() {

    setLayout(new BorderLayout());

    // The page is shown as the label's icon, centered, rather than painted by a custom component.
    viewPDF = new JLabel();
    viewPDF.setHorizontalAlignment(SwingConstants.CENTER);
    viewPDF.setHorizontalTextPosition(SwingConstants.CENTER);

    scrollPDFPane = new JScrollPane();
    scrollPDFPane.setViewportView(viewPDF);

    // The small toolbar leaves out the percent field, the ten-page skip buttons and the rotation
    // buttons, so in small mode rotation stays 0 and percentField24 stays null.
    if (isSmallMode()) {
      buttonPanel16 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttonPanel16.setBorder(BorderFactory.createEtchedBorder());
      toolBar16 = new JToolBar();
      // A non-floatable toolbar cannot be dragged out of the panel.
      toolBar16.setFloatable(false);
      toolBar16.setRollover(true);
      scaleHeightButton16 = new JButton();
      scaleHeightButton16.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-page-height.gif")));
      scaleHeightButton16.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          scaleHeightButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(scaleHeightButton16);
      scaleWidthButton16 = new JButton();
      scaleWidthButton16.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-page-width.gif")));
      scaleWidthButton16.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          scaleWidthButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(scaleWidthButton16);
      zoomOutButton16 = new JButton();
      zoomOutButton16.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-zoom-out.gif")));
      zoomOutButton16.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          zoomOutButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(zoomOutButton16);
      zoomInButton16 = new JButton();
      zoomInButton16.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-zoom-in.gif")));
      zoomInButton16.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          zoomInButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(zoomInButton16);
      startButton16 = new JButton();
      startButton16.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-start.gif")));
      startButton16.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          startButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(startButton16);
      backButton16 = new JButton();
      backButton16.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-back.gif")));
      backButton16.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          backButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(backButton16);
      // Read-only display of the current page; only showPage and openInternal write to it.
      pageNumberField16 = new JFormattedTextField();
      pageNumberField16.setEditable(false);
      pageNumberField16.setFont(new Font("Tahoma", 0, 10));
      pageNumberField16.setMaximumSize(new Dimension(32, 24));
      pageNumberField16.setMinimumSize(new Dimension(32, 24));
      pageNumberField16.setPreferredSize(new Dimension(32, 24));
      toolBar16.add(pageNumberField16);
      label16 = new JLabel();
      label16.setFont(new Font("Tahoma", 1, 14));
      label16.setText("/");
      toolBar16.add(label16);
      pageCountField16 = new JTextField();
      pageCountField16.setEditable(false);
      pageCountField16.setFont(new Font("Tahoma", 0, 10));
      pageCountField16.setMaximumSize(new Dimension(32, 24));
      pageCountField16.setMinimumSize(new Dimension(32, 24));
      pageCountField16.setPreferredSize(new Dimension(32, 24));
      toolBar16.add(pageCountField16);
      forwardButton16 = new JButton();
      forwardButton16.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-forward.gif")));
      forwardButton16.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          forwardButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(forwardButton16);
      endButton16 = new JButton();
      endButton16.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-end.gif")));
      endButton16.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          endButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(endButton16);
      buttonPanel16.add(toolBar16);

      add(buttonPanel16, BorderLayout.PAGE_START);

    } else {
      // The large toolbar adds a zoom percent field, ten-page skips and rotation, with handlers
      // wired straight to the shared methods.
      buttonPanel24 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttonPanel24.setBorder(BorderFactory.createEtchedBorder());
      toolBar24 = new JToolBar();
      toolBar24.setFloatable(false);
      toolBar24.setRollover(true);
      scaleHeightButton24 = new JButton();
      scaleHeightButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-page-height24.gif")));
      scaleHeightButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          scaleHeightButtonActionPerformed(evt);
        }
      });
      toolBar24.add(scaleHeightButton24);
      scaleWidthButton24 = new JButton();
      scaleWidthButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-page-width24.gif")));
      scaleWidthButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          scaleWidthButtonActionPerformed(evt);
        }
      });
      toolBar24.add(scaleWidthButton24);
      zoomOutButton24 = new JButton();
      zoomOutButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-zoom-out24.gif")));
      zoomOutButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          zoomOutButtonActionPerformed(evt);
        }
      });
      toolBar24.add(zoomOutButton24);
      // Shows scale as a rounded percent; showPage refreshes it, but openInternal and the
      // fit-to-window methods do not.
      percentField24 = new JTextField();
      percentField24.setEditable(false);
      percentField24.setPreferredSize(new Dimension(52, 20));
      toolBar24.add(percentField24);
      zoomInButton24 = new JButton();
      zoomInButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-zoom-in24.gif")));
      zoomInButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          zoomInButtonActionPerformed(evt);
        }
      });
      toolBar24.add(zoomInButton24);
      startButton24 = new JButton();
      startButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-start24.gif")));
      startButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          startButtonActionPerformed(evt);
        }
      });
      toolBar24.add(startButton24);
      fbackButton24 = new JButton();
      fbackButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-fback24.gif")));
      fbackButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          fbackButtonActionPerformed(evt);
        }
      });
      toolBar24.add(fbackButton24);
      backButton24 = new JButton();
      backButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-back24.gif")));
      backButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          backButtonActionPerformed(evt);
        }
      });
      toolBar24.add(backButton24);
      pageNumberField24 = new JTextField();
      pageNumberField24.setEditable(false);
      pageNumberField24.setPreferredSize(new Dimension(44, 20));
      toolBar24.add(pageNumberField24);
      label24 = new JLabel();
      label24.setFont(new Font("Tahoma", 0, 18));
      label24.setText("/");
      toolBar24.add(label24);
      pageCountField24 = new JTextField();
      pageCountField24.setEditable(false);
      pageCountField24.setPreferredSize(new Dimension(44, 20));
      toolBar24.add(pageCountField24);
      forwardButton24 = new JButton();
      forwardButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-forward24.gif")));
      forwardButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          forwardButtonActionPerformed(evt);
        }
      });
      toolBar24.add(forwardButton24);
      fforwardButton24 = new JButton();
      fforwardButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-fforward24.gif")));
      fforwardButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          fforwardButtonActionPerformed(evt);
        }
      });
      toolBar24.add(fforwardButton24);
      endButton24 = new JButton();
      endButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-end24.gif")));
      endButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          endButtonActionPerformed(evt);
        }
      });
      toolBar24.add(endButton24);
      rotateRightButton24 = new JButton();
      rotateRightButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-rotate-right24.gif")));
      rotateRightButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          rotateRightButtonActionPerformed(evt);
        }
      });
      toolBar24.add(rotateRightButton24);
      rotateLeftButton24 = new JButton();
      rotateLeftButton24.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/viewer/icon-rotate-left24.gif")));
      rotateLeftButton24.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          rotateLeftButtonActionPerformed(evt);
        }
      });
      toolBar24.add(rotateLeftButton24);
      buttonPanel24.add(toolBar24);

      add(buttonPanel24, BorderLayout.PAGE_START);
    }

    viewPDF.setLayout(new GridLayout(1, 1));
    add(scrollPDFPane, BorderLayout.CENTER);

  }

  /**
   * Each handler ending in 16 forwards to the shared handler, so both toolbars change the same
   * page, scale and rotation state.
   */
  private void endButton16ActionPerformed(ActionEvent evt) {
    endButtonActionPerformed(evt);
  }

  private void forwardButton16ActionPerformed(ActionEvent evt) {
    forwardButtonActionPerformed(evt);
  }

  private void backButton16ActionPerformed(ActionEvent evt) {
    backButtonActionPerformed(evt);
  }

  private void startButton16ActionPerformed(ActionEvent evt) {
    startButtonActionPerformed(evt);
  }

  private void zoomInButton16ActionPerformed(ActionEvent evt) {
    zoomInButtonActionPerformed(evt);
  }

  /**
   * Prints whatever image the label holds now, as a single page: index 0 gives PAGE_EXISTS and any
   * higher index gives NO_SUCH_PAGE.
   */
  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
    if (pageIndex > 0) {
      return NO_SUCH_PAGE;
    }
    Graphics2D g2d = (Graphics2D) graphics;
    // Moves the origin to the printable area so the label's top-left corner is not clipped by the
    // page margins.
    g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

    RepaintManager currentManager = RepaintManager.currentManager(viewPDF);
    // Double buffering is switched off so paint draws straight into the printer's graphics instead
    // of an offscreen buffer, then switched back on after painting.
    currentManager.setDoubleBufferingEnabled(false);

    viewPDF.paint(g2d);

    currentManager.setDoubleBufferingEnabled(true);

    return PAGE_EXISTS;
  }

  private void zoomOutButton16ActionPerformed(ActionEvent evt) {
    zoomOutButtonActionPerformed(evt);
  }

  private void scaleWidthButton16ActionPerformed(ActionEvent evt) {
    scaleWidthButtonActionPerformed(evt);
  }

  private void scaleHeightButton16ActionPerformed(ActionEvent evt) {
    scaleHeightButtonActionPerformed(evt);
  }

  /**
   * Rounds scale to tenths before stepping down by 0.1, so a fitted scale lands on a tenth: 0.8
   * gives round(8)*10-10 = 70, so 0.70; 0.37 gives round(3.7)*10-10 = 30, so 0.30. Results below
   * 0.2 are raised to 0.2.
   */
  private void zoomOutButtonActionPerformed(ActionEvent evt) {
    scale = ((float) (Math.round(scale * 10) * 10) - 10) / 100;
    if (scale < 0.2) {
      scale = 0.2f;
    }

    showPage();
  }

  /**
   * Mirror of zoom-out: 0.8 gives 80+10 = 90, so 0.9, and results above 2.0 are capped at 2.0.
   */
  private void zoomInButtonActionPerformed(ActionEvent evt) {
    scale = ((float) (Math.round(scale * 10) * 10) + 10) / 100;
    if (scale > 2.0) {
      scale = 2.0f;
    }

    showPage();
  }

  /**
   * Turning left from 0 gives -90, which wraps to 270, so rotation stays in the range 0 to 270.
   */
  private void rotateLeftButtonActionPerformed(ActionEvent evt) {
    rotation = rotation - 90;
    if (rotation < 0) {
      rotation = rotation + 360;
    }
    showPage();
  }

  /**
   * Turning right from 270 reaches 360, which resets to 0.
   */
  private void rotateRightButtonActionPerformed(ActionEvent evt) {
    rotation = rotation + 90;
    if (rotation == 360) {
      rotation = 0;
    }
    showPage();
  }

  /**
   * Skips ten pages forward, only when not already on the last page; with 100 pages, page 95
   * becomes 105 and is clamped to 100.
   */
  private void fforwardButtonActionPerformed(ActionEvent evt) {
    if (page < pdfFile.getNumPages()) {
      page = page + 10;
      if (page > pdfFile.getNumPages()) {
        page = pdfFile.getNumPages();
      }
      showPage();
    }
  }

  /**
   * Skips ten pages back, only when past page 1; page 5 becomes -5 and is clamped to 1.
   */
  private void fbackButtonActionPerformed(ActionEvent evt) {
    if (page > 1) {
      page = page - 10;
      if (page < 1) {
        page = 1;
      }
      showPage();
    }
  }

  /**
   * Fits the page width to the viewport: renders the current page at its bounding-box size and
   * divides the viewport width by the image width, so a 600-pixel viewport and a 612-wide page
   * give a scale of about 0.98. The width is taken from the unrotated render, and nothing happens
   * before a page is loaded.
   */
  private void scaleWidthButtonActionPerformed(ActionEvent evt) {
    if (pdfPage != null) {
      Rectangle rc = new Rectangle(0, 0, (int) pdfPage.getBBox().getWidth(), (int) pdfPage.getBBox().getHeight());
      Image img = pdfPage.getImage(rc.width, rc.height, rc, null, true, true);
      Dimension d = scrollPDFPane.getViewport().getSize();

      int imageWidth = img.getWidth(this);

      int fitToWidth = (int) d.getWidth();

      scale = (float) fitToWidth / imageWidth;

      showPage();
    }
  }

  /**
   * Same as the width fit but with heights: a 700-pixel viewport and a 792-high page give a scale
   * of about 0.88.
   */
  private void scaleHeightButtonActionPerformed(ActionEvent evt) {
    if (pdfPage != null) {
      Rectangle rc = new Rectangle(0, 0, (int) pdfPage.getBBox().getWidth(), (int) pdfPage.getBBox().getHeight());
      Image img = pdfPage.getImage(rc.width, rc.height, rc, null, true, true);
      Dimension d = scrollPDFPane.getViewport().getSize();

      int imageHeight = img.getHeight(this);

      int fitToHeight = (int) d.getHeight();

      scale = (float) fitToHeight / imageHeight;

      showPage();
    }
  }

  /**
   * Jumps to page 1 and renders it again even if it is already shown.
   */
  private void startButtonActionPerformed(ActionEvent evt) {
    page = 1;
    showPage();
  }

  /**
   * Jumps to the last page using the page count of the parsed document.
   */
  private void endButtonActionPerformed(ActionEvent evt) {
    page = pdfFile.getNumPages();
    showPage();
  }

  /**
   * Steps back one page; on page 1 nothing changes and nothing is rendered.
   */
  private void backButtonActionPerformed(ActionEvent evt) {
    if (page > 1) {
      page -= 1;
      showPage();
    }
  }

  /**
   * Steps forward one page; on the last page nothing changes and nothing is rendered.
   */
  private void forwardButtonActionPerformed(ActionEvent evt) {
    if (page < pdfFile.getNumPages()) {
      page += 1;
      showPage();
    }
  }

  /**
   * Scales the current icon to fit inside the viewport and keeps its aspect ratio; the steps are
   * the same as in scaleButtonActionPerformed.
   */
  private void scaleToWindow() {
    if (imageIcon != null) {
      Dimension d = scrollPDFPane.getViewport().getSize();

      Image img = imageIcon.getImage();
      int imageWidth = img.getWidth(this);
      int imageHeight = img.getHeight(this);

      int fitToWidth = (int) d.getWidth();
      scale = (float) fitToWidth / imageWidth;

      int fitToHeight = (int) (scale * imageHeight);
      if (fitToHeight > d.getHeight()) {
        fitToHeight = (int) d.getHeight();
        scale = (float) fitToHeight / imageHeight;
        fitToWidth = (int) (scale * imageWidth);
      }

      ReplicateScaleFilter filter = new ReplicateScaleFilter(fitToWidth, fitToHeight);
      Image scaledImage = createImage(new FilteredImageSource(img.getSource(), filter));
      imageIcon = new ImageIcon(scaledImage);
      viewPDF.setIcon(imageIcon);
    }
  }

  /**
   * Draws src into a new ARGB image rotated about its center. For 90 or 270 degrees the output
   * swaps width and height, so a 200x100 source becomes 100x200: the origin moves to the new
   * center (50,100), the graphics rotate, then shift back by half the source size (-100,-50) so
   * the source is centered on the pivot.
   */
  private Image rotateImage(Image src, int degrees) {
    int w = src.getWidth(this);
    int h = src.getHeight(this);
    boolean swap = degrees == 90 || degrees == 270;
    BufferedImage dst = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = dst.createGraphics();
    // The order translate, rotate, translate is needed: rotating without the first shift would
    // turn the image about the top-left corner and move it out of the destination.
    g.translate(dst.getWidth() / 2.0, dst.getHeight() / 2.0);
    g.rotate(Math.toRadians(degrees));
    g.translate(-w / 2.0, -h / 2.0);
    g.drawImage(src, 0, 0, this);
    g.dispose();
    return dst;
  }

  /**
   * Renders the page held in page: releases the old page, fetches the new one, updates the number
   * and percent fields, renders at bounding-box size, applies rotation, then scales by scale.
   */
  private void showPage() {
    pdfPage.finish();
    pdfPage = pdfFile.getPage(page); // from one
    if (pageNumberField16 != null) {
      pageNumberField16.setText(page + "");
    }
    if (pageNumberField24 != null) {
      pageNumberField24.setText(page + "");
    }
    if (percentField24 != null) {
      percentField24.setText(Math.round(scale * 100) + "%");
    }
    // The bounding box gives the render size at scale 1, so a 612x792 page renders to a 612x792
    // image before zoom is applied.
    Rectangle rc = new Rectangle(0, 0, (int) pdfPage.getBBox().getWidth(), (int) pdfPage.getBBox().getHeight());

    Image img = pdfPage.getImage(rc.width, rc.height, rc, null, true, true);
    if (rotation != 0) {
      img = rotateImage(img, rotation);
    }

    if (imageIcon != null) {
      imageIcon = null;
    }

    Dimension d = scrollPDFPane.getViewport().getSize();

    int imageWidth = img.getWidth(this);
    int imageHeight = img.getHeight(this);

    // The int casts truncate: at scale 0.8 a 612x792 image becomes 489.6 and 633.6, so 489x633
    // pixels.
    int fitToWidth = (int) (imageWidth * scale);
    int fitToHeight = (int) (scale * imageHeight);

    // ReplicateScaleFilter resizes by copying whole pixels instead of smoothing them, and
    // createImage turns the filtered source into the image for the label.
    ReplicateScaleFilter filter = new ReplicateScaleFilter(fitToWidth, fitToHeight);
    Image scaledImage = createImage(new FilteredImageSource(img.getSource(), filter));
    imageIcon = new ImageIcon(scaledImage);
    viewPDF.setIcon(imageIcon);
  }

  /**
   * Maps the whole file read-only into memory and keeps the RandomAccessFile in raf so
   * closeDocument can close it later.
   */
  @Override
  public void openDocument(String fn) throws Exception {
    raf = new RandomAccessFile(new File(fn), "r");
    FileChannel channel = raf.getChannel();
    ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
    openInternal(buf);
  }

  /**
   * Wraps the bytes without a file, so raf is not touched and fn is not read.
   */
  @Override
  public void openDocument(byte[] byteData, String fn) throws Exception {
    ByteBuffer buf = ByteBuffer.wrap(byteData);
    openInternal(buf);
  }

  @Override
  public void openDocument(File file) throws Exception {
    raf = new RandomAccessFile(file, "r");
    FileChannel channel = raf.getChannel();
    ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
    openInternal(buf);
  }

  /**
   * Parses the buffer, goes to page 1, fills the count and number fields, and shows page 1 at its
   * natural size; rotation and scale are not applied here.
   */
  private void openInternal(ByteBuffer buf) throws Exception {
    try {
      pdfFile = new PDFFile(buf);

      pdfPage = pdfFile.getPage(1);
      page = 1;

      // Only one of each pair of fields exists, depending on which toolbar was built.
      if (pageCountField16 != null) {
        pageCountField16.setText(pdfFile.getNumPages() + "");
      }
      if (pageCountField24 != null) {
        pageCountField24.setText(pdfFile.getNumPages() + "");
      }
      if (pageNumberField16 != null) {
        pageNumberField16.setText(page + "");
      }
      if (pageNumberField24 != null) {
        pageNumberField24.setText(page + "");
      }

      Rectangle rc = new Rectangle(0, 0, (int) pdfPage.getBBox().getWidth(), (int) pdfPage.getBBox().getHeight());
      Image img = pdfPage.getImage(rc.width, rc.height, rc, null, true, true);

      if (imageIcon != null) {
        imageIcon = null;
      }

      imageIcon = new ImageIcon(img);
      viewPDF.setIcon(imageIcon);

      // Only small mode fits the first page to the viewport; the large mode shows it at natural
      // size until a button is used.
      if (isSmallMode()) {
        Dimension d = scrollPDFPane.getViewport().getSize();
        // The listener is added only when both width and height are zero or less, which happens
        // before the pane has been laid out.
        if (d.getWidth() <= 0 && d.getHeight() <= 0) {
          // viewport not laid out yet; fit the page once it gets a size
          scrollPDFPane.addComponentListener(new ScrollPaneComponentListener());
        } else if (imageIcon.getIconWidth() > d.getWidth() || imageIcon.getIconHeight() > d.getHeight()) {
          // A page larger than the viewport in either direction is shrunk to fit; a smaller page
          // is left at natural size.
          scaleButtonActionPerformed(null);
        } else {
          viewPDF.setIcon(imageIcon);
        }
      }

    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Closes only the file behind a mapped buffer; errors while closing are swallowed, and the
   * parsed document stays in pdfFile.
   */
  @Override
  public void closeDocument() {
    try {
      if (raf != null) {
        raf.close();
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Fits the current image to the viewport again, but only while isOpen is true.
   */
  @Override
  public void resize() {
    if (isOpen) {
      scaleToWindow();
    }
  }

  /**
   * Fits the current icon inside the viewport: first matches the width, and if the height then
   * overflows, matches the height instead. With a 400x300 viewport and a 612x792 image, the width
   * gives a scale of about 0.654 and a height of 517, which is more than 300, so the scale becomes
   * 300/792, about 0.379, and the size 231x300.
   */
  private void scaleButtonActionPerformed(ActionEvent evt) {
    if (imageIcon != null) {
      Dimension d = scrollPDFPane.getViewport().getSize();

      Image img = imageIcon.getImage();
      int imageWidth = img.getWidth(this);
      int imageHeight = img.getHeight(this);

      int fitToWidth = (int) d.getWidth();
      // The scale is measured against the current icon, so if the icon was already scaled the
      // stored value is a ratio to that icon rather than to the page.
      scale = (float) fitToWidth / imageWidth;

      int fitToHeight = (int) (scale * imageHeight);
      if (fitToHeight > d.getHeight()) {
        fitToHeight = (int) d.getHeight();
        scale = (float) fitToHeight / imageHeight;
        fitToWidth = (int) (scale * imageWidth);
      }

      ReplicateScaleFilter filter = new ReplicateScaleFilter(fitToWidth, fitToHeight);
      Image scaledImage = createImage(new FilteredImageSource(img.getSource(), filter));
      imageIcon = new ImageIcon(scaledImage);
      viewPDF.setIcon(imageIcon);
    }
  }

  /**
   * One-shot listener for the first layout of the scroll pane: it makes the same fit-or-keep
   * choice as openInternal once the viewport has a size.
   */
  private class ScrollPaneComponentListener implements ComponentListener {

    @Override
    public void componentResized(ComponentEvent e) {
      Dimension d = scrollPDFPane.getViewport().getSize();
      if (imageIcon.getIconWidth() > d.getWidth() || imageIcon.getIconHeight() > d.getHeight()) {
        scaleButtonActionPerformed(null);
      } else {
        viewPDF.setIcon(imageIcon);
      }

      // Removes itself after the first resize, so later window resizes do not fit the page again.
      scrollPDFPane.removeComponentListener(this);
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }
  }
}
