package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Klasa pomocnicza umożliwiająca łatwe przywracanie rozmiaru i położenia
 * okna na podstawie ustawień zapisanych w konfiguracji.
 * 
 */
public class AbstractPropertiesDialog extends AbstractDialog implements ComponentListener
{

	/**
	 * Keys are built as prefix plus suffix, so a dialog with id "sign" stores "sign.size.width",
	 * "sign.location.x" and so on.
	 */
	private static final String PROP_SIZE_WIDTH = ".size.width";
	private static final String PROP_SIZE_HEIGHT = ".size.height";
	private static final String PROP_LOCATION_X = ".location.x";
	private static final String PROP_LOCATION_Y = ".location.y";

	private String id = null;
	private int startWidth = 0;
	private int startHeight = 0;
	private int startLocationX = 0;
	private int startLocationY = 0;
	private boolean sizeFlag = false;
	private boolean locationFlag = false;

	protected ConfigManager configManager = ConfigManager.getInstance();

	/**
	 * Creates new form AbstractPropertiesDialog
	 */
	public AbstractPropertiesDialog(java.awt.Frame parent, boolean modal)
	{
		this(parent, modal, null);
	}

	/**
	 * Tworzy nowa instancje okna dialogowego.
	 * 
	 * @param parent
	 * @param modal
	 * @param id identyfikator okna dialogowego
	 */
	public AbstractPropertiesDialog(java.awt.Frame parent, boolean modal, String id)
	{
		super(parent, modal);
		this.id = id;
		setSizeAndLocation();
		// A saved position wins; only when none is stored is the dialog centred on its owner.
		if (!locationFlag)
		{
			setLocationByOwner();
		}
		addComponentListener(this);
	}

	/**
	 * Zapisuje konfiguracje do pliku.
	 */
	@Override
	public void dispose()
	{
		// Every dispose writes the whole configuration, including sizes and positions recorded by
		// the listeners below.
		super.dispose();
		configManager.saveProperties();
	}

	/**
	 * Obsługa zdarzenia zmiany rozmiaru okna. Implementacja interfejsu
	 * ComponentListener.
	 * 
	 * @param componentEvent
	 */
	@Override
	public void componentResized(ComponentEvent componentEvent)
	{
		// The first resize only records a baseline, and only later sizes that differ from it are
		// stored. A zero width or height counts as not yet recorded.
		if (startWidth == 0 || startHeight == 0)
		{
			startWidth = getWidth();
			startHeight = getHeight();
		}
		else if (startWidth != getWidth() || startHeight != getHeight())
		{
			configManager.setProperty(getPropertyPrefix() + PROP_SIZE_WIDTH, getWidth());
			configManager.setProperty(getPropertyPrefix() + PROP_SIZE_HEIGHT, getHeight());
		}
	}

	/**
	 * Obsługa zdarzenia przesunięcia okna. Implementacja interfejsu
	 * ComponentListener.
	 * 
	 * @param componentEvent
	 */
	@Override
	public void componentMoved(ComponentEvent componentEvent)
	{
		int x = (int) getLocation().getX();
		int y = (int) getLocation().getY();

		// An x or y of 0 counts as not recorded, so a dialog placed at the screen edge records a
		// new baseline instead of saving.
		if (startLocationX == 0 || startLocationY == 0)
		{
			startLocationX = x;
			startLocationY = y;
		}
		else if (startLocationX != x || startLocationY != y)
		{
			configManager.setProperty(getPropertyPrefix() + PROP_LOCATION_X, x);
			configManager.setProperty(getPropertyPrefix() + PROP_LOCATION_Y, y);
		}
	}

	/**
	 * Implementacja interfejsu ComponentListener.
	 * 
	 * @param componentEvent
	 */
	@Override
	public void componentShown(ComponentEvent componentEvent)
	{
		// Configuration is re-read on every showing. If no position is stored yet, the
		// owner-centred position is saved so later showings reuse it.
		setSizeAndLocation();
		if (!locationFlag)
		{
			setLocationByOwner();
			configManager.setProperty(getPropertyPrefix() + PROP_LOCATION_X, (int) getLocation().getX());
			configManager.setProperty(getPropertyPrefix() + PROP_LOCATION_Y, (int) getLocation().getY());
		}
	}

	/**
	 * Implementacja interfejsu ComponentListener.
	 * 
	 * @param componentEvent
	 */
	@Override
	public void componentHidden(ComponentEvent componentEvent)
	{
		// do nothing
	}

	/**
	 * Zwraca prefix identyfikujacy wlasciwosci dla danego okna.
	 * 
	 * @return
	 */
	protected String getPropertyPrefix()
	{
		// Without an id, all instances of one class share the same keys.
		if (id != null)
		{
			return id;
		}
		return this.getClass().getName();
	}

	/**
	 * Właściwa metoda ustawiajaca rozmiary i położenie okna na podstawie danych
	 * z konfiguracji.
	 */
	private void setSizeAndLocation()
	{
		Integer width = configManager.getPropertyInt(getPropertyPrefix() + PROP_SIZE_WIDTH);
		Integer height = configManager.getPropertyInt(getPropertyPrefix() + PROP_SIZE_HEIGHT);

		// Both values must be stored; if only one is present the size is left unchanged.
		if (width != null && height != null)
		{
			setSize(width, height);
			sizeFlag = true;
		}

		Integer locationX = configManager.getPropertyInt(getPropertyPrefix() + PROP_LOCATION_X);
		Integer locationY = configManager.getPropertyInt(getPropertyPrefix() + PROP_LOCATION_Y);

		if (locationX != null && locationY != null)
		{
			setLocation(locationX, locationY);
			locationFlag = true;
		}
	}

	/**
	 * Ustawia położenie okna na podstawie położenia okna nadrzędnego.
	 */
	private void setLocationByOwner()
	{
		Window f = getOwner();
		int x = 0;
		int y = 0;
		// For example, an owner at (100, 50) sized 800x600 and a 400x300 dialog give (300, 200).
		// Before the dialog has a size, it goes to the owner's top-left corner.
		if (getWidth() > 0 && getHeight() > 0)
		{
			x = (int) f.getLocation().getX() + (f.getWidth() - getWidth()) / 2;
			y = (int) f.getLocation().getY() + (f.getHeight() - getHeight()) / 2;
		}
		else
		{
			x = (int) f.getLocation().getX();
			y = (int) f.getLocation().getY();
		}
		setLocation(x, y);
	}
}
