/*
 * Builds a Swing panel with a page toolbar above a scroll pane that holds the page view, and keeps
 * the viewer state (page number, zoom scale, rotation, open flag) that the toolbar handlers
 * change. The constructor's mode flag picks one of two toolbars; the compact one has fewer
 * controls, and its handlers forward to the same handlers the full toolbar uses. Each handler
 * updates the state and then calls showPage to redraw. openDocument resets the state and, in
 * compact mode, fits the page to the viewport, waiting for the scroll pane's first resize when the
 * viewport has no size yet; resize refits only after a document has been opened.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class PDFViewer
    extends AbstractViewer {

  private static final long serialVersionUID = 5955891649336239741L;
/**
 * Current page, counted from 1; start, back and fast back keep it at 1 or above, and openDocument
 * resets it to 1.
 */
private int page = 1;
  /**
   * Zoom factor, where 1 means 100%; the zoom buttons keep it between 0.1 and 10 in steps of a
   * tenth. openDocument resets it to 1, so the 0.8 start applies only before a document is opened.
   */
  private float scale = (float) 0.8;
  /**
   * Rotation in degrees; the rotate buttons move it by 90 and wrap it into the range 0 to 270.
   */
  private int rotation = 0;
  /**
   * Set by openDocument and read by resize, so window resizes refit the page only once a document
   * has been opened.
   */
  private boolean isOpen = false;

  /**
   * Calls super first so that isSmallMode already reflects the flag when initComponents picks the
   * toolbar.
   */
  public PDFViewer(boolean smallMode) {
    super(smallMode);
    initComponents();
  }

  private void initComponents() {
    // BorderLayout places the toolbar panel at the top and the scroll pane in the centre.
    setLayout(new BorderLayout());
    viewPDF = new JPanel();
    scrollPDFPane = new JScrollPane();
    scrollPDFPane.setViewportView(viewPDF);
    // The compact toolbar has scale, zoom, page navigation and page fields only, without the
    // percent field, the ten-page jumps or rotation.
    if (isSmallMode()) {
      buttonPanel16 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttonPanel16.setBorder(BorderFactory.createEtchedBorder());
      toolBar16 = new JToolBar();
      toolBar16.setFloatable(false);
      toolBar16.setRollover(true);
      scaleHeightButton16 = new JButton();
      scaleHeightButton16.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          scaleHeightButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(scaleHeightButton16);
      scaleWidthButton16 = new JButton();
      scaleWidthButton16.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          scaleWidthButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(scaleWidthButton16);
      zoomOutButton16 = new JButton();
      zoomOutButton16.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          zoomOutButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(zoomOutButton16);
      zoomInButton16 = new JButton();
      zoomInButton16.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          zoomInButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(zoomInButton16);
      startButton16 = new JButton();
      startButton16.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          startButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(startButton16);
      backButton16 = new JButton();
      backButton16.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          backButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(backButton16);
      pageNumberField16 = new JFormattedTextField();
      // The page fields are read-only displays, so the page changes only through the buttons.
      pageNumberField16.setEditable(false);
      // Font style 0 is plain; the slash label below uses style 1, which is bold.
      pageNumberField16.setFont(new Font("Tahoma", 0, 10));
      // Giving the minimum, preferred and maximum sizes the same 32x24 fixes the field's size, so
      // the toolbar cannot stretch or squeeze it.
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
      forwardButton16.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          forwardButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(forwardButton16);
      endButton16 = new JButton();
      endButton16.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          endButton16ActionPerformed(evt);
        }
      });
      toolBar16.add(endButton16);
      buttonPanel16.add(toolBar16);
      add(buttonPanel16, BorderLayout.PAGE_START);

    } else {
      // The full toolbar adds a zoom percent field, ten-page back and forward, and rotate right
      // and left; its buttons call the shared handlers directly.
      buttonPanel24 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttonPanel24.setBorder(BorderFactory.createEtchedBorder());
      toolBar24 = new JToolBar();
      toolBar24.setFloatable(false);
      toolBar24.setRollover(true);
      scaleHeightButton24 = new JButton();
      scaleHeightButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          scaleHeightButtonActionPerformed(evt);
        }
      });
      toolBar24.add(scaleHeightButton24);
      scaleWidthButton24 = new JButton();
      scaleWidthButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          scaleWidthButtonActionPerformed(evt);
        }
      });
      toolBar24.add(scaleWidthButton24);
      zoomOutButton24 = new JButton();
      zoomOutButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          zoomOutButtonActionPerformed(evt);
        }
      });
      toolBar24.add(zoomOutButton24);
      percentField24 = new JTextField();
      percentField24.setEditable(false);
      percentField24.setPreferredSize(new Dimension(52, 20));
      toolBar24.add(percentField24);
      zoomInButton24 = new JButton();
      zoomInButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          zoomInButtonActionPerformed(evt);
        }
      });
      toolBar24.add(zoomInButton24);
      startButton24 = new JButton();
      startButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          startButtonActionPerformed(evt);
        }
      });
      toolBar24.add(startButton24);
      fbackButton24 = new JButton();
      fbackButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          fbackButtonActionPerformed(evt);
        }
      });
      toolBar24.add(fbackButton24);
      backButton24 = new JButton();
      backButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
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
      forwardButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          forwardButtonActionPerformed(evt);
        }
      });
      toolBar24.add(forwardButton24);
      fforwardButton24 = new JButton();
      fforwardButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          fforwardButtonActionPerformed(evt);
        }
      });
      toolBar24.add(fforwardButton24);
      endButton24 = new JButton();
      endButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          endButtonActionPerformed(evt);
        }
      });
      toolBar24.add(endButton24);
      rotateRightButton24 = new JButton();
      rotateRightButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          rotateRightButtonActionPerformed(evt);
        }
      });
      toolBar24.add(rotateRightButton24);
      rotateLeftButton24 = new JButton();
      rotateLeftButton24.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          rotateLeftButtonActionPerformed(evt);
        }
      });
      toolBar24.add(rotateLeftButton24);
      buttonPanel24.add(toolBar24);
      add(buttonPanel24, BorderLayout.PAGE_START);

    }
    // A 1x1 grid makes the single component placed in viewPDF fill the scrolled area.
    viewPDF.setLayout(new GridLayout(1, 1));
    add(scrollPDFPane, BorderLayout.CENTER);
  }

  /**
   * The compact-toolbar handlers only forward to the shared handlers, so both toolbars change the
   * same state in the same way.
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
   * Rounds the scale to the nearest tenth in percent, then steps down 10 points. For example, 0.8
   * gives 8*10-10=70, so 0.7, and 0.84 also gives 0.7. At 0.1 the step gives 0, and the clamp
   * restores 0.1.
   */
  private void zoomOutButtonActionPerformed(ActionEvent evt) {
    scale = ( (float) (Math.round(scale * 10) * 10 - 10)) / 100;
    if (scale < 0.1) {
      scale = (float) 0.1;
    }
    showPage();
  }

  /**
   * Uses the same rounding but steps up 10 points: 0.8 gives 90, so 0.9. At 10 the step gives
   * 10.1, and the clamp returns 10.
   */
  private void zoomInButtonActionPerformed(ActionEvent evt) {
    scale = ( (float) (Math.round(scale * 10) * 10 + 10)) / 100;
    if (scale > 10) {
      scale = 10;
    }
    showPage();
  }

  /**
   * Subtracting 90 and adding 360 when the result is negative keeps rotation in 0 to 270; for
   * example, 0 becomes -90 and then 270.
   */
  private void rotateLeftButtonActionPerformed(ActionEvent evt) {
    rotation -= 90;
    if (rotation < 0) {
      rotation += 360;
    }
    showPage();
  }

  /**
   * Adding 90 and resetting 360 to 0 wraps the other way, so 270 becomes 0. The equality test
   * relies on rotation staying a multiple of 90 below 360.
   */
  private void rotateRightButtonActionPerformed(ActionEvent evt) {
    rotation += 90;
    if (rotation == 360) {
      rotation = 0;
    }
    showPage();
  }

  private void fforwardButtonActionPerformed(ActionEvent evt) {
    page = page + 10;
    showPage();
  }

  /**
   * Does nothing on page 1, so no redraw happens. Otherwise it goes back ten pages, clamped to 1;
   * for example, page 5 gives -5 and then 1.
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

  private void scaleWidthButtonActionPerformed(ActionEvent evt) {
    Dimension size = scrollPDFPane.getViewport().getSize();
    size.setSize(size.getWidth() - 16, size.getHeight() - 16);
    showPage();
  }

  private void scaleHeightButtonActionPerformed(ActionEvent evt) {
    Dimension size = scrollPDFPane.getViewport().getSize();
    size.setSize(size.getWidth() - 16, size.getHeight() - 16);
    showPage();
  }

  /**
   * Jumps to page 1 and redraws, even when the view is already there.
   */
  private void startButtonActionPerformed(ActionEvent evt) {
    page = 1;
    showPage();
  }

  private void endButtonActionPerformed(ActionEvent evt) {
    showPage();
  }

  /**
   * Like fast back, it ignores the press on page 1 and otherwise moves back one page.
   */
  private void backButtonActionPerformed(ActionEvent evt) {
    if (page > 1) {
      page--;
      showPage();
    }
  }

  private void forwardButtonActionPerformed(ActionEvent evt) {
  }

  /**
   * Shared by openDocument, resize and the deferred scroll-pane listener; it measures the viewport
   * less a 16-pixel margin, then redraws.
   */
  private void scaleToWindow() {
    Dimension size = scrollPDFPane.getViewport().getSize();
    size.setSize(size.getWidth() - 16, size.getHeight() - 16);
    showPage();
  }

  private void showPage() {
  }

/**
 * Resets the view to page 1, scale 1 and no rotation, and empties viewPDF before the first redraw.
 */
public void openDocument(String fileName) throws Exception {
    viewPDF.removeAll();
    page = 1;
    scale = 1;
    rotation = 0;
    // Compact mode fits the page to the window, while full mode shows it at the reset scale.
    if (isSmallMode()) {
      Dimension size = scrollPDFPane.getViewport().getSize();
      // A viewport with both sides at 0 has not been laid out yet, so fitting is left to
      // ScrollPaneComponentListener on the first resize.
      if (size.getWidth() > 0 || size.getHeight() > 0) {
        scaleToWindow();
      } else {
        // viewport has no size yet; scale once it is laid out
        scrollPDFPane.addComponentListener(new ScrollPaneComponentListener());
      }
    } else {
      showPage();
    }
    // Set last, so resize refits only after the opening steps have run.
    isOpen = true;
  }

public void openDocument(File file) throws Exception{
}

/**
 * Byte-array input is rejected with a RuntimeException.
 */
public void openDocument(byte[] b, String name) throws Exception {
    throw new RuntimeException("Method not implemented");

  }

  public void closeDocument() {
  }

  /**
   * Before any openDocument call this does nothing, because isOpen is still false.
   */
  public void resize() {
    if (isOpen) {
      scaleToWindow();
    }
  }

  /**
   * Scales the page to the window on the first resize of the scroll pane,
   * then removes itself.
   */
  private class ScrollPaneComponentListener
      implements ComponentListener {

    /**
     * Later size changes after this one are handled by resize, which checks isOpen.
     */
    public void componentResized(ComponentEvent evt) {
      scaleToWindow();
      scrollPDFPane.removeComponentListener(this);
    }

    public void componentMoved(ComponentEvent evt) {
    }

    public void componentShown(ComponentEvent evt) {
    }

    public void componentHidden(ComponentEvent evt) {
    }

  }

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

  /**
   * Holds viewPDF and supplies the viewport size used when fitting pages.
   */
  private JScrollPane scrollPDFPane;

  private JPanel buttonPanel16;

  private JButton startButton24;

  private JButton startButton16;

  /**
   * The page display panel inside the scroll pane; openDocument empties it.
   */
  private JPanel viewPDF;

  private JButton zoomInButton24;

  private JButton zoomInButton16;

  private JButton zoomOutButton24;

  private JButton zoomOutButton16;
}
