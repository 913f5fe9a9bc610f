/*
 * A Swing panel that edits the proxy settings held in a profile's NetProperties: proxy host, port,
 * user, password, and a list of hosts that bypass the proxy. The constructor builds the widgets
 * and then fills them from the profile, and the checkbox handler refreshes them again. For a
 * non-default profile, the checkbox switches between showing the default profile's values
 * read-only and editing the profile's own values. When the checkbox is first cleared, the default
 * values are copied into the profile as a starting point. components2params writes the fields
 * back, turning the semicolon-separated bypass list typed by the user into a pipe-separated stored
 * form.
 */
package pl.com.galmelix.digitalsignature.ui.config;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.digitalsignature.config.NetProperties;
import pl.com.galmelix.digitalsignature.config.Profile;
import pl.com.galmelix.util.StringUtil;

/**
 * The profile and defaultProfile fields used throughout are inherited from AbstractConfigPanel,
 * which receives them in the constructor.
 */
public class NetParamsPanel extends AbstractConfigPanel
{
    /**
     * initComponents must run before params2Components, because the latter reads and writes the
     * widget fields, which are null until initComponents creates them.
     */
    public NetParamsPanel( Profile profile, Profile defaultProfile )
    {
        super( profile, defaultProfile );
        initComponents();
        params2Components();
    }
    
    /**
     * Builds three blocks stacked top to bottom with GroupLayout: the use-defaults checkbox, a
     * titled "proxy server" block with four label/field rows, and a titled "exceptions" block
     * holding the bypass-list text area between an explanatory label and a hint to separate
     * entries with semicolons.
     */
    private void initComponents( )
    {
        jPanel1 = new JPanel( );
        jLabel1 = new JLabel( );
        proxyHostField = new JTextField( );
        jLabel2 = new JLabel( );
        proxyPortField = new JTextField( );
        proxyUserField = new JTextField( );
        jLabel5 = new JLabel( );
        jLabel6 = new JLabel( );
        proxyPasswordField = new JPasswordField( );
        jPanel2 = new JPanel( );
        jLabel3 = new JLabel( );
        jScrollPane1 = new JScrollPane( );
        nonProxyHostsField = new JTextArea( );
        jLabel4 = new JLabel( );
        useDefaultCheckBox = new JCheckBox( );

        jPanel1.setBorder( BorderFactory.createTitledBorder( null, " Serwer proxy ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font( "Arial", 0, 11 ) ) );
        jLabel1.setFont( new Font( "Arial", 0, 11 ) );
        jLabel1.setText( "Host: " );

        proxyHostField.setFont( new Font( "Arial", 0, 11 ) );

        jLabel2.setFont( new Font( "Arial", 0, 11 ) );
        jLabel2.setText( "Port: " );

        proxyPortField.setFont( new Font( "Arial", 0, 11 ) );

        proxyUserField.setFont( new Font( "Arial", 0, 11 ) );

        jLabel5.setFont( new Font( "Arial", 0, 11 ) );
        jLabel5.setText( "Użytkownik: " );

        jLabel6.setFont( new Font( "Arial", 0, 11 ) );
        jLabel6.setText( "Hasło:" );

        // The tiny width of 6 lets the password field take its width from the parallel group it
        // shares with the user field, whose preferred width is 133.
        proxyPasswordField.setMinimumSize( new Dimension( 6, 20 ) );
        proxyPasswordField.setPreferredSize( new Dimension( 6, 20 ) );

        GroupLayout jPanel1Layout = new GroupLayout( jPanel1 );
        jPanel1.setLayout( jPanel1Layout );
        // The labels sit in a non-resizable parallel group, so the label column is as wide as the
        // widest label. In the field column, the host field stretches from a preferred width of
        // 442, the port field is fixed at 55, and the user and password fields share one width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanel1Layout.createSequentialGroup( )
                .addContainerGap( )
                .add( jPanel1Layout.createParallelGroup( GroupLayout.LEADING, false )
                    .add( jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                    .add( jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                    .add( jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                    .add( jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
                .addPreferredGap( LayoutStyle.RELATED )
                .add( jPanel1Layout.createParallelGroup( GroupLayout.LEADING )
                    .add( proxyHostField, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE )
                    .add( proxyPortField, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE )
                    .add( jPanel1Layout.createParallelGroup( GroupLayout.TRAILING, false )
                        .add( GroupLayout.LEADING, proxyPasswordField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .add( GroupLayout.LEADING, proxyUserField, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE ) ) )
                .addContainerGap( ) )
        );
        // Each label/field pair is aligned on its text baseline, and the final container gap can
        // grow so extra height collects below the password row.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanel1Layout.createSequentialGroup( )
                .addContainerGap( )
                .add( jPanel1Layout.createParallelGroup( GroupLayout.BASELINE )
                    .add( proxyHostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    .add( jLabel1 ) )
                .addPreferredGap( LayoutStyle.RELATED )
                .add( jPanel1Layout.createParallelGroup( GroupLayout.BASELINE )
                    .add( proxyPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    .add( jLabel2 ) )
                .addPreferredGap( LayoutStyle.RELATED )
                .add( jPanel1Layout.createParallelGroup( GroupLayout.BASELINE )
                    .add( jLabel5 )
                    .add( proxyUserField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) )
                .addPreferredGap( LayoutStyle.RELATED )
                .add( jPanel1Layout.createParallelGroup( GroupLayout.BASELINE )
                    .add( jLabel6 )
                    .add( proxyPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) )
                .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
        );

        jPanel2.setBorder( BorderFactory.createTitledBorder( null, "Wyjątki", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font( "Arial", 0, 11 ) ) );
        jLabel3.setFont( new Font( "Arial", 0, 11 ) );
        jLabel3.setText( "Nie używaj serwera proxy do adresów zaczynających się od:" );
        // The 20-column preference has no effect on width, because the horizontal layout fixes the
        // scroll pane at 410 pixels; the 5 rows only feed the area's own preferred size.
        nonProxyHostsField.setColumns( 20 );
        nonProxyHostsField.setRows( 5 );
        jScrollPane1.setViewportView( nonProxyHostsField );

        jLabel4.setFont( new Font( "Arial", 0, 11 ) );
        jLabel4.setText( "Użyj średników (;) do oddzielenia wpisów." );

        GroupLayout jPanel2Layout = new GroupLayout( jPanel2 );
        jPanel2.setLayout( jPanel2Layout );
        // A fixed 56-pixel indent precedes the label/text-area column, and a trailing gap of at
        // least 72 pixels absorbs any extra width.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanel2Layout.createSequentialGroup( )
                .add( 56, 56, 56 )
                .add( jPanel2Layout.createParallelGroup( GroupLayout.LEADING )
                    .add( jLabel3 )
                    .add( jScrollPane1, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE )
                    .add( jLabel4 ) )
                .addContainerGap( 72, Short.MAX_VALUE ) )
        );
        // The scroll pane is the only element here that can grow vertically (preferred 84), so
        // extra height given to this block goes to the text area.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanel2Layout.createSequentialGroup( )
                .addContainerGap( )
                .add( jLabel3 )
                .addPreferredGap( LayoutStyle.RELATED )
                .add( jScrollPane1, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE )
                .addPreferredGap( LayoutStyle.RELATED )
                .add( jLabel4 )
                .addContainerGap( ) )
        );

        useDefaultCheckBox.setFont( new Font( "Arial", 0, 11 ) );
        // This initial selection is made before the listener is attached, so it fires no handler;
        // params2Components later sets the real state from the profile.
        useDefaultCheckBox.setSelected( true );
        useDefaultCheckBox.setText( "Używaj domyślnej konfiguracji" );
        useDefaultCheckBox.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
        useDefaultCheckBox.setMargin( new Insets( 0, 0, 0, 0 ) );
        // The listener runs on both selection and deselection; the handler tells them apart by
        // reading isSelected rather than the event.
        useDefaultCheckBox.addItemListener( new ItemListener( )
        {
            public void itemStateChanged( ItemEvent evt )
            {
                useDefaultCheckBoxItemStateChanged( evt );
            }
        } );

        GroupLayout layout = new GroupLayout( this );
        this.setLayout( layout );
        layout.setHorizontalGroup(
            layout.createParallelGroup( GroupLayout.LEADING )
            .add( layout.createSequentialGroup( )
                .add( useDefaultCheckBox )
                .addContainerGap( ) )
            .add( layout.createSequentialGroup( )
                .add( jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                .addContainerGap( ) )
            .add( jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup( GroupLayout.LEADING )
            .add( layout.createSequentialGroup( )
                .add( useDefaultCheckBox )
                .addPreferredGap( LayoutStyle.RELATED )
                .add( jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                .addPreferredGap( LayoutStyle.RELATED )
                .add( jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
        );
    }
    
    /**
     * The test against the stored flag must come before the flag is updated. At that point the
     * flag still holds the previous state, which is how a true-to-false transition is detected.
     * Only on that transition are the default profile's values copied into this profile, so the
     * now-editable fields start from what was just shown. Ticking the box again copies nothing
     * back, and the profile's own values stay stored while the defaults are displayed.
     */
    private void useDefaultCheckBoxItemStateChanged( ItemEvent evt )
    {
        if ( profile.getNetProperties( ).isUseDefaultConfig( ) )
        {
            if ( !useDefaultCheckBox.isSelected( ) )
            {
                NetProperties properties = profile.getNetProperties( );
                NetProperties defaultProperties = defaultProfile.getNetProperties( );
                
                properties.setProxyHost( 
                    defaultProperties.getProxyHost( ) );
                properties.setProxyPort( 
                    defaultProperties.getProxyPort( ) );
                properties.setProxyUser( 
                    defaultProperties.getProxyUser( ) );
                properties.setProxyPassword( 
                    defaultProperties.getProxyPassword( ) );
                properties.setNonProxyHosts( 
                    defaultProperties.getNonProxyHosts( ) );
            }
        }
        // The flag follows the checkbox, and the refresh below then re-enables or disables the
        // fields and reloads their text to match.
        profile.getNetProperties( ).setUseDefaultConfig( 
            useDefaultCheckBox.isSelected( ) );
        params2Components();
    }
    
    /**
     * Chooses among three cases. The default profile hides the checkbox and always edits its own
     * values. A non-default profile using defaults shows the default profile's values with every
     * field disabled. Otherwise, the profile's own values are shown and the fields are editable.
     */
    private void params2Components( )
    {
        NetProperties prop = profile.getNetProperties( );
        if ( profile.isDefaultProfile( ) )
        {
            useDefaultCheckBox.setVisible( false );

            proxyHostField.setEnabled( true );
            proxyPortField.setEnabled( true );
            proxyUserField.setEnabled( true );
            proxyPasswordField.setEnabled( true );
            nonProxyHostsField.setEnabled( true );
            proxyHostField.setText( prop.getProxyHost( ) );
            proxyPortField.setText( prop.getProxyPort( ) );
            proxyUserField.setText( prop.getProxyUser( ) );
            proxyPasswordField.setText( prop.getProxyPassword( ) );
            nonProxyHostsField.setText( decodeNonProxyHost( prop.getNonProxyHosts( ) ) );
        }
        else
        {
            useDefaultCheckBox.setVisible( true );
            
            if ( prop.isUseDefaultConfig( ) )
            {
                useDefaultCheckBox.setSelected( true );
                proxyHostField.setEnabled( false );
                proxyPortField.setEnabled( false );
                proxyUserField.setEnabled( false );
                proxyPasswordField.setEnabled( false );
                nonProxyHostsField.setEnabled( false );
                
                // Copies the host field's background to the text area, so the area looks the same
                // as the single-line fields in both the enabled and disabled states.
                nonProxyHostsField.setBackground( proxyHostField.getBackground( ) );
                
                NetProperties defaultProp = defaultProfile.getNetProperties( );

                proxyHostField.setText( defaultProp.getProxyHost( ) );
                proxyPortField.setText( defaultProp.getProxyPort( ) );
                proxyUserField.setText( defaultProp.getProxyUser( ) );
                proxyPasswordField.setText( defaultProp.getProxyPassword( ) );
                // The bypass list is stored pipe-separated and shown to the user
                // semicolon-separated, so it goes through decodeNonProxyHost before display.
                nonProxyHostsField.setText( decodeNonProxyHost( defaultProp.getNonProxyHosts( ) ) );
            }
            else
            {
                // When the checkbox is currently ticked, this deselection fires the item listener,
                // which calls back into this method. The nested call finds the checkbox already
                // cleared, so setSelected changes nothing, fires no further event, and the
                // recursion stops after one level.
                useDefaultCheckBox.setSelected( false );
                proxyHostField.setEnabled( true );
                proxyPortField.setEnabled( true );
                proxyUserField.setEnabled( true );
                proxyPasswordField.setEnabled( true );
                nonProxyHostsField.setEnabled( true );
                
                nonProxyHostsField.setBackground( proxyHostField.getBackground( ) );
                
                proxyHostField.setText( prop.getProxyHost( ) );
                proxyPortField.setText( prop.getProxyPort( ) );
                proxyUserField.setText( prop.getProxyUser( ) );
                proxyPasswordField.setText( prop.getProxyPassword( ) );
                nonProxyHostsField.setText( decodeNonProxyHost( prop.getNonProxyHosts( ) ) );
            }
        }
    }
    
    @Override
    public void components2params( )
    {
        NetProperties prop = profile.getNetProperties( );
        prop.setProxyHost( proxyHostField.getText( ) );
        prop.setProxyPort( proxyPortField.getText( ) );
        prop.setProxyUser( proxyUserField.getText( ) );
        // getPassword returns a char array, which is turned into a String because the property
        // setter takes one.
        prop.setProxyPassword( new String( proxyPasswordField.getPassword( ) ) );
        // An empty text area is stored as null, because encodeNonProxyHost returns null for empty
        // input.
        prop.setNonProxyHosts( encodeNonProxyHost( nonProxyHostsField.getText( ) ) );
    }
    
    /**
     * Converts the user's semicolon-separated list to the stored pipe-separated form. Each token
     * returned for the ";" delimiter is trimmed and then joined with "|". For example, tokens
     * "localhost" and " *.lan " become "localhost|*.lan". Input that StringUtil.isEmpty reports as
     * empty yields null rather than an empty string.
     */
    private String encodeNonProxyHost( String value )
    {
        String result = null;

        if ( !StringUtil.isEmpty( value ) )
        {
            StringBuffer buffer = new StringBuffer( );

            String token[] = StringUtil.toTokenArray( value, ";" );

            for (int i = 0; i < token.length; i++)
            {
                buffer.append( token[ i ].trim( ) );

                // The separator goes only between tokens, so the result never ends with a trailing
                // "|".
                if ( i != token.length - 1 )
                {
                    buffer.append( "|" );
                }
            }

            result = buffer.toString( );
        }

        return result;
    }

    /**
     * The reverse of encodeNonProxyHost: it splits on "|" and joins with "; ", so
     * "localhost|*.lan" becomes "localhost; *.lan". The tokens are not trimmed here, but encoding
     * trims them again, so the space added after each semicolon does not build up over repeated
     * load/save cycles. Empty input yields null.
     */
    private String decodeNonProxyHost( String value )
    {
        String result = null;

        if ( !StringUtil.isEmpty( value ) )
        {
            StringBuffer buffer = new StringBuffer( );

            String token[] = StringUtil.toTokenArray( value, "|" );

            for (int i = 0; i < token.length; i++)
            {
                buffer.append( token[ i ] );

                if ( i != token.length - 1 )
                {
                    buffer.append( "; " );
                }
            }

            result = buffer.toString( );
        }

        return result;
    }

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    /**
     * Holds the bypass list in its displayed, semicolon-separated form; only the encode/decode
     * helpers translate it to and from the stored pipe-separated form.
     */
    private JTextArea nonProxyHostsField;
    private JTextField proxyHostField;
    private JPasswordField proxyPasswordField;
    private JTextField proxyPortField;
    private JTextField proxyUserField;
    /**
     * Shown only for non-default profiles; its state mirrors the profile's use-default-config flag
     * after every refresh.
     */
    private JCheckBox useDefaultCheckBox;
}
