package app.setupeditor;

import com.metaforge.olg.ws.PlayerServiceClient;
import com.metaforge.olg.ws.Setup;
import com.metaforge.olg.ws.SetupPiece;
import com.metaforge.util.Messages;
import com.metaforge.util.StringUtil;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/***
 * Definition and implementation of the applet/window.
 **/

public class SetupEditor extends JPanel implements ActionListener, 
                                                   ItemListener, 
                                                   MouseListener,
                                                   Runnable {
    private static final long serialVersionUID = 0x0001L;

    /*
     * UI elements
     */
    private final JComboBox serverSetupCombo, localSetupCombo; 
    private final JButton saveToServerButton, saveLocalButton, loadLocalButton,
                          clearButton, deleteButton, 
                          quitButton, hflipButton, vflipButton, 
                          reloadButton, randomButton;
    private final PlayerServiceClient serverConnection;
    private final Image[] pieceImages;
    private final JTextField statusField, saveNameField;
    
    private final int retryLimit =  2, retryCount = 0;
    
    /*
     * Maintenance of internal state
     */
    private boolean debugMode;
    private volatile boolean controlsEnabled;
    
    private boolean deletePending;
    private String userName, password;
    private Color backgroundColor;
    private Random random;
    private String selectedSetupName;
    private volatile boolean stopRequested;
    
    /* If instantiated as an applet, this is a reference to it.
     * Differs from standalone mode in that this captures
     * initial parameters from the HTML.
     */
    private Applet applet;
    /*
     * Used only in stand-alone.
     */
    private Window window;
    /*
     * Logger for connection and save errors.
     */
    private Logger logger = Logger.getAnonymousLogger();
    /*
     * Sub-components
     */
    private GraveyardPanel graveyard;
    private SetupZone setupZone;

    /* Parameters from the HTML
     */
    private static final String 
            homePageUrl = "http://www.games.example/setup/home", 
            graveyardColorParam = "graveyardcolor",
            setupZoneColorParam = "setupzonecolor",
            backgroundColorParam = "bgcolor",
            debugParam = "debug";

    private static final String defaultBackgroundColor = "#eeeeff",
                                defaultSetupZoneColor = "#bbffbb",
                                defaultGraveyardColor = "#bbbbff";

    /**
     * Constructor for applet.
     * 
     * @param applet
     * @param images
     */
    public SetupEditor ( final Applet applet, final Image[] images)
    {
        this(applet, null, images);
    }
    /**
     * Constructor for stand-alone instance.
     * 
     * @param window
     * @param images
     */
    public SetupEditor ( final Window window, final Image[] images)
    {
        this(null, window, images);
    }
    /**
     * Constructor for stand-alone instance,
     * also allowing specifying alternate base URL.
     * 
     * @param window
     * @param images
     * @param baseUrl
     */
    public SetupEditor ( final Window window, final Image[] images, final String baseUrl)
    {
        this(null, window, images, baseUrl);
    }
    /**
     * Core constructor.
     * 
     * @param applet
     * @param window
     * @param images
     */
    public SetupEditor ( final Applet applet, final Window window, final Image[] images)
    {
        this(applet, window, images, null);
    }

    /**
     * Core constructor.
     * 
     * @param applet
     * @param window
     * @param images
     * @param baseUrl
     */
    public SetupEditor ( final Applet applet, final Window window, 
                         final Image[] images, final String baseUrl)
    {
        this.applet = applet;
        this.window = window;
        this.selectedSetupName = null;
        this.userName = null;
        this.password = null;
        this.controlsEnabled = true;
        this.deletePending = false;

        // Copy our images for the tray and setup zone.
        this.pieceImages = new Image[GraveyardPanel.pieceCount]; 
        // The caller must pass at least 12 images, or this copy throws. Only the first 12 are
        // kept, and indexes 0 to 11 are the piece indexes used everywhere else.
        System.arraycopy(images, 0, this.pieceImages, 0,
                         GraveyardPanel.pieceCount);

        // Connection code.
        if ( StringUtil.isEmpty( baseUrl)) {
            this.serverConnection = new PlayerServiceClient( logger);
        } else {
            // With no base URL the client uses its own default endpoint. Otherwise "/player.srv"
            // is appended, so baseUrl should not end in a slash.
            this.serverConnection = new PlayerServiceClient( logger, baseUrl+"/player.srv");
        }
        // UI
        this.quitButton = new JButton( Messages.get("QUIT") );
        this.saveToServerButton = new JButton( Messages.get("SERVER")
                                               +" "+Messages.get("SAVE") );
        this.clearButton =  new JButton( Messages.get("CLEAR") );
        this.deleteButton = new JButton( Messages.get("DELETE") );
        this.vflipButton =  new JButton( Messages.get("VFLIP") );
        this.hflipButton =  new JButton( Messages.get("HFLIP") );
        this.reloadButton =  new JButton( Messages.get("RELOAD") );
        this.randomButton =  new JButton( Messages.get("RANDOM") );
        this.saveLocalButton = new JButton( Messages.get("LOCAL")
                                            +" "+Messages.get("SAVE") );
        this.loadLocalButton = new JButton( Messages.get("LOCAL")
                                            +" "+Messages.get("LOAD") );

        this.serverSetupCombo = new JComboBox();

        this.localSetupCombo = new JComboBox();
        // buildUi later sets this combo to the opposite state, so after buildUi runs the local
        // combo is enabled only outside an applet.
        this.localSetupCombo.setEnabled(isApplet());

        this.statusField = new JTextField( 25);
        this.statusField.setEditable( false);
        showTitle();
        
        this.saveNameField = new JTextField( 25);

        // Listeners are attached last, so no event reaches this panel before every field above is
        // assigned.
        addListeners();
    }
    
    private void addListeners() {
        // Route button and combo events to this panel.
        this.quitButton.addActionListener(this);
        this.saveToServerButton.addActionListener(this);
        this.clearButton.addActionListener(this);
        this.deleteButton.addActionListener(this);
        this.serverSetupCombo.addItemListener(this); 
        this.localSetupCombo.addItemListener(this); 
        this.randomButton.addActionListener(this);
        this.hflipButton.addActionListener(this);
        this.vflipButton.addActionListener(this);
        this.reloadButton.addActionListener(this);
        this.saveLocalButton.addActionListener(this);
        this.loadLocalButton.addActionListener(this);
    }
    
    public void setUserName( final String name)
    {
        this.userName = name;
    }
    
    private void setStatus( final String msg)
    {
        this.statusField.setText( msg);
    }
    
    private String getTitle()
    {
        return "Setup Editor v2.0";
    }
    
    private void showTitle()
    {
        setStatus( getTitle());
    }
    /**
     * Downloads the setup list from the server and fills the server combo.
     * 
     * @param userName
     * @param password
     * @return the HTTP response code
     * @throws IOException
     */
    private int downloadSetupList(final String userName, final String password) throws IOException {
        // Download a setup list from the server.
        final int result = this.serverConnection.downloadSetups( userName, password);
        // Only exactly 200 fills the combo. Other 2xx and 3xx codes still count as success in
        // connectToServer, but leave the combo unfilled.
        if (200 != result ) {
            // Assume something went wrong.
            this.logger.log( Level.WARNING, "downloadSetupList: unexpected HTTP response {0}", Integer.valueOf( result));
            } else {
                // Successfully downloaded, so populate the setup selection 
                // combo box.
                final HashMap<String, ?> setups = this.serverConnection.getSetups();
                // The order follows HashMap key iteration, not the server's order or alphabetical
                // order.
                for (final String key : setups.keySet()) {
                    this.serverSetupCombo.addItem( key);
                }
                // Fifty "** EMPTY **" entries follow the real setups. They are free slots that
                // "save as" overwrites in place, and delete puts one back where a setup was
                // removed.
                for (int filler = 0; filler<50; filler++) {
                    this.serverSetupCombo.addItem( "** EMPTY **");
                }
                // When the server returns no setups, index 0 is a filler entry. The filler has no
                // Setup behind it, so loadSetup leaves the zone untouched.
                this.serverSetupCombo.setSelectedIndex( 0);
                // The name is read back from the combo instead of taken from the key set, so it
                // always matches what is shown.
                this.selectedSetupName = (String) this.serverSetupCombo.getSelectedItem();
                loadSetup();
            }
        return result;
    }
    
    private Container findFrame()
    {
        // Find something to parent an error dialog.
        
        Container top = (isApplet()) ? this : this.window;
        
        // The search stops after 10 parents. The result can then be null or a container that is
        // not a Frame.
        int level = 0;

        //Only look up the parent for a few levels.
        while ((level < 10) && (top != null) && !(top instanceof Frame))
        {
            top = top.getParent();
            level++;
        }
        return top;
    }
    
    /*
     * Handle password dialog including retry loop if bad password.
     */
    private boolean connectToServer() throws IOException
    {   
        // This stays false unless a download returns a 2xx or 3xx code. The caller treats false as
        // a reason to quit.
        boolean result = false;
        setStatus( "Downloading setups from server...");
        
        try {
            // Try download until it succeeds, the user cancels
            // or a stop is requested.
            CredentialsDialog dialog = null;
            boolean done = false;
            do {
                // Nothing is sent until both a user name and a password are known. On the first
                // pass the dialog is shown instead.
                if ( !StringUtil.isEmpty( this.userName) && 
                     !StringUtil.isEmpty( this.password)) {
                    final int responseCode = downloadSetupList(this.userName, this.password);
                    //Set the result for the outer method.
                    result = (responseCode >= 200) && (responseCode < 400);
                    // A failed download is not fatal. The loop falls through to prompt for new
                    // credentials and tries again.
                    done = result || this.stopRequested;
                    // else Fall through and prompt for credentials
                    // before trying again.
                }
                
                if (!done) {
                    // If missing password, prompt the user for credentials.
                    if (null == dialog) {
                        // Can only display a dialog from a frame.
                        final Container frame = findFrame();
                        // The dialog is created once and reused on every retry, with reset()
                        // clearing it between attempts.
                        dialog = (null !=frame) ? new CredentialsDialog( (Frame) frame) : null;
                    }
                    // Without a frame no dialog can be shown, so the loop ends and the method
                    // returns false.
                    done = (null == dialog) || this.stopRequested;
                    if (!done) {
                        // OK, Get ready for credentials entry.
                        dialog.reset();
    
                        // Propose the last known user name as default
                        // for this attempt.
                        if (!StringUtil.isEmpty( this.userName )) {
                            dialog.setUserName( this.userName );
                        }
    
                        // Put up the dialog (and wait).
                        dialog.setVisible( true);
        
                        // If user pressed 'cancel'
                        done = dialog.isCancelled();
                        if (!done) {
                            // Store the newly entered credentials,
                            this.userName = dialog.getUserName();
                            this.password = dialog.getPassword();
                            // in the serverConnection also...
                            this.serverConnection.setCredentials( this.userName, this.password);
                        }
                    }
                } //Done test.
            } while (!done && !this.stopRequested);
        } catch ( final IOException e) {
            final String msg = "Error connecting to server.";
            this.logger.log( Level.SEVERE, msg, e);
            //If we got an I/O error with the remote server,
            // we'll show that in a dialog...
            JOptionPane.showMessageDialog( findFrame(), msg, "Setup Editor", JOptionPane.ERROR_MESSAGE);
            setStatus( msg);
            // The error is rethrown after the dialog so that tryConnect or run can shut the editor
            // down.
            throw e;
        }
        return result;
    }
    
    private void openUrl( final String url)
    {
        // If in applet, navigate to home page.
        if(isApplet()) 
        {
            try
            {
                final URL u = new URL( url);
                // This works only in an applet. In a window this method does nothing.
                this.applet.getAppletContext().showDocument( u);
            } catch(final Exception ex)
            {
                // A malformed URL or a navigation failure is only logged, and the editor stays
                // open.
                this.logger.log( Level.WARNING, ex.getMessage(), ex);
            }
        }
    }
    
    /**
     * Set up layout, colors, and decorations.
     */
    public void buildUi()
    {
        /*
         * Disable controls to block UI until connected to server
         * and other initialization complete.
         */
        setControlsEnabled( false);
        
        /*
         * Process any parameters.
         */
        backgroundColor = Color.decode( defaultBackgroundColor);
        // These defaults apply in stand-alone mode and whenever a parameter is missing or does not
        // parse.
        Color setupZoneColor = Color.decode( defaultSetupZoneColor);
        Color graveyardColor = Color.decode( defaultGraveyardColor);
        if( isApplet()) {
            final String grColor = this.applet.getParameter( graveyardColorParam);
            final String szColor = this.applet.getParameter( setupZoneColorParam);
            final String bgColor = this.applet.getParameter( backgroundColorParam);
            final String debugString = this.applet.getParameter( debugParam);
        
            if ( debugString != null) {
                // Any value other than "true" (compared without regard to case) turns debug mode
                // off.
                this.debugMode = debugString.equalsIgnoreCase( "true");
            }

            if ( bgColor != null)
            {
                // Color.decode throws on a value it cannot parse. The default stays in place in
                // that case.
                try {
                    backgroundColor = Color.decode( bgColor);
                } catch(final Exception e ) {
                    // Swallow.
                }
            }
            
            if ( grColor != null)
            {
                try{
                    graveyardColor = Color.decode( grColor);
                } catch(final Exception e )
                {
                    // Swallow.
                }
            }

            if ( szColor != null)
            {
                try{
                    setupZoneColor = Color.decode( szColor);
                } catch(final Exception e )
                {
                    // Swallow.
                }
            }
        } 

        setBackground( backgroundColor);
        this.statusField.setBackground( backgroundColor);

        // Create and attach child components
        this.graveyard = new GraveyardPanel( this.pieceImages, graveyardColor);
        this.graveyard.restoreDefaults();
        // The graveyard must exist before startEditing, which fills it with piece images.
        this.graveyard.addMouseListener( new GraveyardListener( this));
        
        this.setupZone = new SetupZone( Color.black, setupZoneColor);
        this.setupZone.addMouseListener( this);

        // Label the first ten pieces in the setup zone.
        for ( byte pieceIndex = 0; pieceIndex < this.pieceImages.length; pieceIndex++) {
            if ( pieceIndex < 10) {
                this.setupZone.putLabel( SetupPiece.toLabel( pieceIndex), this.pieceImages[pieceIndex]);
            }
        }
        
        final JPanel setupZonePanel = new JPanel();
        setupZonePanel.setBorder(
                new TitledBorder( Messages.get("SETUP")));
        setupZonePanel.add( this.setupZone);
        
        final JPanel graveyardPanel = new JPanel();
        graveyardPanel.add( this.graveyard);
        
        graveyardPanel.setBorder(
                new TitledBorder( Messages.get("GRAVEYARD")));

        final JPanel all = new JPanel();
        all.setBackground( backgroundColor);
        all.setLayout( new BoxLayout( all, BoxLayout.Y_AXIS) );
        final JPanel saveNamePanel = new JPanel();
        {
            saveNamePanel.setBackground( backgroundColor);
            saveNamePanel.setLayout( new BorderLayout());
            saveNamePanel.add( BorderLayout.NORTH, new JLabel( 
                    Messages.get("SAVE_AS")+"..."));
            saveNamePanel.add( BorderLayout.CENTER, this.saveNameField);
        
            final JPanel serverCombo = new JPanel();
            serverCombo.setBackground( backgroundColor);
            serverCombo.setLayout( new BorderLayout());
            serverCombo.add( BorderLayout.NORTH, new JLabel( 
                    Messages.get("SERVER")+" "+Messages.get("SETUP")) );
            serverCombo.add( BorderLayout.SOUTH, this.serverSetupCombo);
        
            final JPanel localCombo = new JPanel();
            localCombo.setBackground( backgroundColor);
            localCombo.setLayout( new BorderLayout());
            final JLabel localLbl = new JLabel( Messages.get("LOCAL")
                                   +" "+Messages.get("SETUP"));
            localCombo.add( BorderLayout.NORTH, localLbl);
            localCombo.add( BorderLayout.SOUTH, this.localSetupCombo);
            // This overrides the state set in the constructor. Inside an applet the local combo
            // and its label are disabled.
            localCombo.setEnabled(!isApplet());
            this.localSetupCombo.setEnabled(!isApplet());
            localLbl.setEnabled(!isApplet());
            
            all.add(serverCombo);
            all.add(localCombo);
            all.add(saveNamePanel);
            all.add(this.statusField);
        }
        
        final JPanel savePanels = new JPanel();
        savePanels.setLayout( new BorderLayout());
        savePanels.add( BorderLayout.WEST, graveyardPanel);
        savePanels.add( BorderLayout.CENTER, all);
        
        // Build the button panel.
        final JPanel buttonPanel = new JPanel();
        {
            buttonPanel.setBackground( backgroundColor);
            // The 5 by 2 grid holds exactly the ten buttons added below, filled row by row in
            // pairs.
            buttonPanel.setLayout( new GridLayout( 5, 2));
            buttonPanel.add( this.vflipButton);
            buttonPanel.add( this.hflipButton);
            buttonPanel.add( this.clearButton);
            buttonPanel.add( this.randomButton);
            buttonPanel.add( this.saveLocalButton);
            buttonPanel.add( this.loadLocalButton);
            buttonPanel.add( this.deleteButton);
            buttonPanel.add( this.saveToServerButton);
            buttonPanel.add( this.reloadButton);
            buttonPanel.add( this.quitButton);

            buttonPanel.setBorder(
                    new TitledBorder( Messages.get("CONTROLS")));
        }

        // Add the control panel plus the setup zone besides it
        // to the top panel.
    
        final JPanel zoneAndControl = new JPanel();
        zoneAndControl.setLayout( new BorderLayout());
    
        zoneAndControl.add( BorderLayout.WEST, setupZonePanel);
    
        zoneAndControl.add( BorderLayout.CENTER, buttonPanel);
    
        setLayout( new BorderLayout());
    
        add( BorderLayout.NORTH, zoneAndControl);
        add( BorderLayout.CENTER, savePanels);
    }
    
    /**
     * Start the setup editor activities.
     * <P>
     * Connects in a new thread if inThread is set, else
     * in the calling thread.
     */
    public boolean startEditing( final boolean inThread) throws IOException {
        boolean result = false;

        // The flag is cleared before connecting, so a stop requested in an earlier session does
        // not end this one at once.
        this.stopRequested = false;

        // Temporarily place units so we can see something 
        // while waiting for server.
        for ( int pieceIndex = 0; pieceIndex < this.pieceImages.length; pieceIndex++) {
            // All 12 images are pushed into the graveyard so something is visible while the server
            // is contacted.
            this.graveyard.setImage( pieceIndex, this.pieceImages[pieceIndex]);
        }

        this.graveyard.repaint();
        
        // If a separate thread, return right away without waiting
        // for connection.
        if ( inThread) {
            (new Thread( this)).start();
        } else {
            result = tryConnect();
        }
        return result;
    }
    
    private boolean tryConnect() throws IOException {
        boolean terminate;

        // Run through the connection and login, download
        // setup list, etc.
        terminate = !connectToServer();
        // A false result from connectToServer (a cancel, no frame, or a stop) shuts the editor
        // down.
        if ( terminate) 
        {
            setStatus( "Terminating...");
            quit();
        } else {
            // Controls are enabled only after a successful connect, which ends the lockout set in
            // buildUi.
            setControlsEnabled( true);
            showTitle();
        }
        return !terminate;
    }

    public void run()
    {
        try
        {
            tryConnect();
        } catch ( final IOException e)
        {
            // An I/O failure in the background thread is handled the same way as a failed connect.
            setStatus( "Terminating...");
            quit();
        }
    }
    
    /**
     * In an applet, quitting only navigates away. In a window it stops the editor and disposes the
     * window.
     */
    private void quit()
    {
        //Or if connect attempt fails in applet mode. 
        if (isApplet())
        {
            // If in applet, navigate to home page.
            openUrl( homePageUrl);
        } 
        else 
        {
            requestStop();
            close();
        }
    }
    
    /*
     * Enable/Disable buttons and such.
     */
    private void setControlsEnabled( final boolean v) {
        this.vflipButton.setEnabled( v);
        this.hflipButton.setEnabled( v);
        this.reloadButton.setEnabled( v);
        this.randomButton.setEnabled( v);
        this.saveToServerButton.setEnabled( v);
        // Local save and load stay disabled.
        this.saveLocalButton.setEnabled( false);
        this.loadLocalButton.setEnabled( false);
        this.clearButton.setEnabled( v);
        this.deleteButton.setEnabled( v);
        this.serverSetupCombo.setEnabled( v);
        this.saveNameField.setEnabled( v);
 
        // mouseClicked checks this flag, so cells cannot be edited while controls are disabled.
        this.controlsEnabled = v;
    }

    private boolean isApplet()
    {
        return (this.applet != null);
    }
    
    /**
     * Signal asynchronous option to stop.
     */
    public void requestStop()
    {
        this.stopRequested = true;
    }
    
    /**
     * Stop activities; outside an applet, also hide and dispose the window.
     */
    public void close()
    {
        this.requestStop();
        // close() needs buildUi to have run, because graveyard is created there.
        this.graveyard.reset();
        
        if(!isApplet()) 
        {
            this.window.setVisible( false);
            this.window.dispose();
        }
    }
    
    
    private void resetPieces()
    {
        this.graveyard.restoreDefaults();

        // Set zone to 'empty'.
        this.setupZone.reset();
        this.setupZone.repaint();

        this.graveyard.repaint();
    }
    
    /**
     * Places every piece left in the graveyard on a random empty cell.
     */
    private void placeRandomly()
    {
        // The Random is created on first use and kept for later calls.
        if (this.random == null) {
            this.random = new Random();
        }
        
        // Only cells that are empty now are candidates. Pieces the user already placed are never
        // moved.
        final ArrayList<Cell> availableCells = new ArrayList<Cell>();
        {
            // The outer loop runs over columns and the inner one over rows, matching
            // getCell(column, row).
            for (int column = 0; column < this.setupZone.getColumnCount(); column++) {
                for(int row = 0; row < this.setupZone.getRowCount(); row++) {
                    final Cell cell = this.setupZone.getCell( column, row);
                    if (cell.isEmpty()) {
                        availableCells.add( cell);
                    }
                }
            }
        }
        
        byte pieceIndex=0;
        // Each of the 12 piece indexes is handled in order until the graveyard has none of that
        // piece left.
        while (pieceIndex < GraveyardPanel.pieceCount) {
            // Randomly place each piece supply remaining for this piece index.
            while( this.graveyard.getCount( pieceIndex) > 0) {
                // There must be at least as many empty cells as pieces left, or the modulo divides
                // by zero once the list runs out.
                final int where = Math.abs( this.random.nextInt()) % availableCells.size();
                final Cell to = availableCells.get( where);
                to.setImage( this.pieceImages[pieceIndex]);
                
                // Remove targeted cell from available cells,
                // remove a piece from graveyard.
                availableCells.remove( where);
                this.graveyard.removePiece( pieceIndex);
            }
            pieceIndex++;
        }
        
        this.setupZone.repaint();
        this.graveyard.repaint();
    }
    
    /**
     * Flip the board.
     * <P>
     * @param left_right
     *  True for a horizontal flip, false for a vertical one.
     */
    private void flipBoard( final boolean left_right)
    {
        if( left_right) 
        {
            this.setupZone.flipHorizontal();
        } else 
        {
            this.setupZone.flipVertical();
        }
        this.setupZone.repaint();
    }
    
    

    //============= Listener methods ====================
    
    
    public void actionPerformed( final ActionEvent e)
    {
        final Object source = e.getSource();
        
        //Filter out events from unexpected sources, should be
        // buttons.  
        if(source instanceof Component)
        {
            final Component button = (Component) source;
            
            // Any other button cancels a pending delete.
            if ( button != this.deleteButton && this.deletePending) {
                setStatus( "");
                this.deletePending = false;
            }
            
            if ( button == this.reloadButton) {
                // Clear the setup zone and reprocess from the list
                // loaded from the server.
                this.setControlsEnabled( false);
                loadSetup();
                setStatus( "Setup reloaded.");
                this.setControlsEnabled( true);
            } 
            else if ( button == this.vflipButton) {
                setControlsEnabled( false);
                flipBoard( false);
                this.setControlsEnabled( true);
            }
            else if ( button == this.hflipButton) {
                setControlsEnabled( false);
                flipBoard( true);
                this.setControlsEnabled( true);
            }
            else if ( button == this.randomButton) 
            {
                // Random placement runs only while pieces remain in the graveyard.
                if (!this.graveyard.isEmpty()) {
                    setControlsEnabled( false);
                    placeRandomly();
                    setStatus( "Pieces placed randomly.");
                    this.setControlsEnabled( true);
                } else {
                    setStatus( "All pieces already placed.");
                }
            }
            else if ( button == this.quitButton) 
            {
                setStatus( "Quitting.");
                setControlsEnabled( false);
                quit();
            }
            else if ( button == this.clearButton) 
            {
                setControlsEnabled( false);
                resetPieces();
                setStatus( "Pieces cleared.");
                this.setControlsEnabled( true);
            }
            else if ( button == this.deleteButton) 
            {
                boolean success = false;
                final String deleteName = (String) this.serverSetupCombo.getSelectedItem();
                final int index = this.serverSetupCombo.getSelectedIndex(); 

                // Filler slots hold no setup, so there is nothing to delete.
                if ( deleteName.equals( "** EMPTY **" ))
                {
                    this.statusField.setText( "Choose setup to delete.");
                } 
                else 
                {
                    if (!this.deletePending)
                    {
                        // The first press only arms the delete. The second press, with no other
                        // button in between, deletes.
                        this.statusField.setText( "Press 'Delete' again to confirm.");
                        this.deletePending = true;
                    }
                    else
                    {
                        setControlsEnabled( false);

                        setStatus( "Deleting setup "+deleteName+"...");

                        try
                        {
                            success = this.serverConnection.deleteSetup( deleteName);
                            if (success)
                            {
                                // The deleted entry becomes a filler at the same index, so the
                                // positions of the other entries do not change.
                                this.serverSetupCombo.removeItemAt( index);
                                this.serverSetupCombo.insertItemAt( "** EMPTY **", index);
                                resetPieces();
                                this.serverSetupCombo.setSelectedIndex( index);
                                setStatus( "Setup "+deleteName+" deleted.");
                            }

                        } 
                        catch ( final IOException ex)
                        {
                            // An I/O error is reported through the same failure dialog as a server
                            // refusal.
                            success = false;
                        }
                        if (!success)
                        {
                            final String msg = "Delete failed.";
                            setStatus( msg);
                            JOptionPane.showMessageDialog( 
                                    findFrame(), msg, 
                                    "Setup Editor", JOptionPane.ERROR_MESSAGE);
                        }
                        setControlsEnabled( true);
                    }
                }
            }
            else if ((button == this.saveToServerButton) || (button == this.saveLocalButton)) {
                final boolean toLocal = button == this.saveLocalButton;  
                
                String saveName = this.saveNameField.getText().trim();
                if (!StringUtil.isEmpty( saveName)) {
                    // Commas are replaced with underscores, for example "a,b" becomes "a_b".
                    saveName = saveName.replace( ",", "_");
                }
            
                final String oldName = (String)
                    ((toLocal) 
                        ? this.localSetupCombo.getSelectedItem()
                        : this.serverSetupCombo.getSelectedItem());
                final int comboIndex = toLocal ? this.localSetupCombo.getSelectedIndex() 
                                       : this.serverSetupCombo.getSelectedIndex();
                if ( !this.graveyard.isEmpty()) 
                {
                    this.statusField.setText( "Cannot save: Setup incomplete.");
                } 
                else 
                if ((!StringUtil.isEmpty( saveName)) && 
                    (null != this.serverConnection.getSetup( saveName)) &&
                    !StringUtil.same( saveName, oldName))  {
                    setStatus( "Setup "+saveName+" already exists.");
                } 
                else 
                {   
                    // Args OK, disable controls and attempt save.
                    if (oldName.equals( "** EMPTY **" ) &&
                             (StringUtil.isEmpty( saveName) || 
                              saveName.equals( "** EMPTY **") ) ) {
                        this.setStatus( "Enter name of setup to save.");
                    } else {
                        boolean success = false;
                        setControlsEnabled( false);
                        setStatus( "Saving setup...");
                        // The stored credentials are pushed to the client again before every save.
                        this.serverConnection.setCredentials( this.userName, this.password);
                        // The save is a "save as" when the slot is a filler or a different name
                        // was typed. Otherwise the selected setup is overwritten under its own
                        // name.
                        if ((oldName.equals( "** EMPTY **" ))
                            ||
                            ( !StringUtil.isEmpty( saveName) && 
                              !StringUtil.same( saveName, oldName))) {
                            // Do 'Save As'.  If no old name, this is implicitly 
                            // a 'save as'.
                            // Else, the save name differs from the old so we're
                            // creating a new setup.
                            success = saveSetupAs( toLocal, oldName, comboIndex, saveName);
                        } else {
                            // Overwrite save under the old name.
                            success = saveSetup( toLocal, oldName, comboIndex);
                        }
                    
                        if (success)
                        {
                            if (toLocal)
                            {
                                // The combo is reselected because saveSetupAs replaced the entry
                                // at this index.
                                this.localSetupCombo.setSelectedIndex( comboIndex);
                            } else {
                                this.serverSetupCombo.setSelectedIndex( comboIndex);
                            }
                            setStatus( "Setup saved.");
                            this.saveNameField.setText( "");
                        } else 
                        {
                            setStatus( "Save failed.");
                        }
                        this.setControlsEnabled( true);
                    }
                }
            }
            button.requestFocus();
        }
    }
    
    /**
     * The entry at 'where' is replaced, or inserted if the combo is shorter than that index.
     */
    private void updateSetupEntry( final Setup toSave, 
                                   final int where)
    {
        if (this.serverSetupCombo.getItemCount() > where) {
            this.serverSetupCombo.removeItemAt( where);
        }
        this.serverSetupCombo.insertItemAt( toSave.getName(), where);
    }
    
    /**
     * Core saver (overwrite save).
     * 
     * @param toLocal
     *  If true, save to local
     * <P>
     * @param setupName
     *  Name of the setup file to save this to.
     * <P>
     * @return
     *  True if the save succeeded.
     */
    private boolean saveSetup( final boolean toLocal, 
                               final String setupName, final int index)
    {
        // Passing null for save_as makes saveSetupAs use setupName as the saved name.
        return saveSetupAs( toLocal, setupName, index, null);
    }
    
    /**
     * Core 'save as'.
     * 
     * @param toLocal
     *  If true, save to local
     * <P>
     * @param setupName
     *  Name of the setup file to save this to.
     * <P>
     * @return
     *  True if the save succeeded.
     */
    private boolean saveSetupAs( final boolean toLocal, 
                                 final String setupName, 
                                 final int index, final String save_as)
    {
        boolean success = false;
        
        // save_as, when given, wins over the name of the slot being replaced.
        final String saveName = (null != save_as) ? save_as : setupName;
        
        if ( !StringUtil.isEmpty( saveName) 
                && !saveName.equals( "** EMPTY **")
                && this.graveyard.isEmpty()) {
            // The Setup carries saveName. The server call below is given setupName, the name of
            // the slot being replaced.
            final Setup toSave = new Setup( saveName, (byte) 0);
            
            Image unit;
            byte key;
            boolean error = false;
            //Create a setup from the cell assignments.
            for ( int column = 0; 
                  column < this.setupZone.getColumnCount() && !error; 
                  column++) {
                for ( int row = 0; 
                      row < this.setupZone.getRowCount() && !error; 
                      row++) {
                    unit = this.setupZone.getCell( column, row).getImage();
                    if ( unit != null) {
                        // A cell image that is not one of the 12 piece images gives index -1, and
                        // that value is stored as is.
                        key = findPieceIndex(unit);
                        toSave.addPiece( key, 
                                (byte) column, (byte) row);
                    } else {
                        // Every cell must hold a piece. An empty cell stops the walk and returns
                        // false without showing a dialog.
                        error = true;
                    }
                }
            }
            if (!error) {
                if (!toLocal) {
                    try {
                        // Send the setup to the server.
                        success = this.serverConnection.saveSetup( setupName, toSave);
                    } catch ( final IOException e) {
                        this.logger.log( Level.SEVERE, e.getMessage(), e);
                    }
                } 
                else 
                {
                    // Save setup locally.
                    try {
                        success = this.serverConnection.saveLocalSetup( setupName, toSave);
                    } catch ( final IOException e) {
                        this.logger.log( Level.SEVERE, e.getMessage(), e);
                    }
                }
                if (success) {
                    // Update the selector with the saved name.
                    if (toLocal) {
                        // The combo entry at index is replaced with the saved name. For a "save
                        // as", this is the slot that was selected.
                        this.localSetupCombo.removeItemAt( index);
                        this.localSetupCombo.insertItemAt( saveName, index);
                    } else {
                        this.serverSetupCombo.removeItemAt( index);
                        this.serverSetupCombo.insertItemAt( saveName, index);
                    }
                } else {
                    JOptionPane.showMessageDialog( getParent(), 
                            "Setup save failed: "+this.serverConnection.getLastError(), 
                            Messages.get("SETUP_EDITOR"), 
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        return success;
    }
    
    /**
     * Core comparison for pieces by index.
     * <P>
     * @param unit
     * @return the piece index, or -1 if not found
     */
    private byte findPieceIndex(final Image unit)
    {
        byte result = -1;
        for (int index = 0; index < this.pieceImages.length; index++) {
            //Cheap and mean image comparison by reference.
            if (this.pieceImages[index] == unit) {
                result = (byte) index;
                break;
            }
        }
        
        return result; 
    }

    /**
     * Core for toggling.
     * 
     * @param where
     */
    private void toggleUnit( final Cell where) {
        
        boolean changed = false;
        Image unitImage;

        final int chosenSlot = this.graveyard.getSelectedIndex();

        unitImage = where.getImage();

        byte unitKey = -1;

        // See if there's already a unit here.
        if ( unitImage != null) {
            // Yes, so remove it.
            unitKey = findPieceIndex(unitImage);
            if ( unitKey >= 0) {
                this.setStatus( "Piece removed.");
                this.graveyard.addPiece( unitKey);
                where.setImage( null);
                
                changed = true;
            }
        } 
        //If unit key is changing or picked from nothing,
        // add newly chosen unit, if any.
        if ((unitKey != chosenSlot) &&
            (chosenSlot >= 0) &&
            (this.graveyard.getCount( (byte) chosenSlot) > 0))
        {
            // OK, Place the chosen piece here
            this.setStatus( "Piece placed.");
            // The piece is placed in the zone's selected cell. mouseClicked passes that same cell
            // as 'where'.
            this.setupZone.getSelected().setImage( this.pieceImages[chosenSlot]);
            this.graveyard.removePiece( (byte) chosenSlot);
            
            changed = true;
        }
        
        // Repainting happens only when something changed, so clicks with no effect cause no
        // redraw.
        if (changed) {
            this.setupZone.repaint();
            this.graveyard.repaint();
        }
    }
    
    //MouseListener implementation

    public void mouseClicked( final MouseEvent e)
    {
        if ( this.controlsEnabled) {
            if (e.getSource() == this.setupZone) {
                toggleUnit( this.setupZone.getSelected()); 
            }
        }
    }

    public void mouseEntered( final MouseEvent arg0)
    {
    }

    public void mouseExited( final MouseEvent arg0)
    {
    }

    public void mousePressed( final MouseEvent arg0)
    {
    }

    public void mouseReleased( final MouseEvent arg0)
    {
    }    

    
    /**
     * Put the currently selected setup into the setup zone.
     * Used to load at first and after each selection change.
     */
    private void loadSetup() 
    {
        // A null or empty name, or a filler name with no Setup behind it, leaves the current zone
        // as it is.
        if ( !StringUtil.isEmpty( this.selectedSetupName)) {
            final Setup currentSelectedSetup = this.serverConnection.getSetup( this.selectedSetupName);
            byte pieceKey;
    
            if ( currentSelectedSetup != null ) {
                // Clear setup zone and graveyard.
                resetPieces();
                
                for ( final SetupPiece piece : currentSelectedSetup.getPieces()) {
                    pieceKey = piece.getPieceIndex();
                    try {
                        // The piece image is looked up before anything changes. A bad piece index
                        // therefore leaves both the cell and the graveyard untouched.
                        this.setupZone.getCell( piece.getX(), piece.getY()).setImage( this.pieceImages[pieceKey]);
                        this.graveyard.removePiece( pieceKey);
                    } catch ( final ArrayIndexOutOfBoundsException e) {
                        // Skip entries that point outside the zone or the piece list.
                    }
                }

                // Made changes to the piece display, so need to refresh, now...
                this.setupZone.repaint();
                this.graveyard.repaint();
            }
        } 
    }

    public void itemStateChanged( final ItemEvent e)
    {
        if ((e.getSource() == this.serverSetupCombo) ||
            (e.getSource() == this.localSetupCombo)) 
        {
            // Any combo change cancels an armed delete.
            this.deletePending = false;
            setStatus( "");
            if ( e.getStateChange() == ItemEvent.SELECTED)
            {
                // The name is always read from the server combo, even when the event came from the
                // local combo.
                this.selectedSetupName = (String) this.serverSetupCombo.getSelectedItem();
                loadSetup();
            } 
        }
    }
}
