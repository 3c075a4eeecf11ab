/*
 * Modal login dialog that returns a user name, a password and whether the user backed out. OK
 * clears the cancelled flag, while Cancel and the window's close button set it. All three end by
 * disposing the dialog, so the caller's blocking show returns. The caller then reads isCancelled
 * before using the fields. reset clears both fields and the flag so one instance can be shown
 * again.
 */
package app.setupeditor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * modal dialog that asks for the user name and password of the game's server.
 */
public class CredentialsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JTextField userNameField = new JTextField(15);
    private final JPasswordField passwordField = new JPasswordField(15);
    private boolean cancelled;

    public CredentialsDialog(final Frame owner) {
        // Modal, so showing the dialog blocks the caller until it is disposed.
        super(owner, "Login", true);

        final JPanel fields = new JPanel(new GridLayout(2, 2));
        fields.add(new JLabel("User name"));
        fields.add(userNameField);
        fields.add(new JLabel("Password"));
        fields.add(passwordField);

        final JButton ok = new JButton("OK");
        final JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> close(false));
        cancel.addActionListener(e -> close(true));
        final JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);

        // Closing the window counts as Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // Closing from the title bar bypasses close(), so the flag is set here;
                // DISPOSE_ON_CLOSE does the disposing.
                cancelled = true;
            }
        });

        getContentPane().add(BorderLayout.CENTER, fields);
        getContentPane().add(BorderLayout.SOUTH, buttons);
        // Pressing Enter in either field acts as OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    private void close(final boolean cancel) {
        cancelled = cancel;
        // Disposed rather than hidden, so no hidden window keeps the program alive.
        dispose();
    }

    /** clear the fields and the cancelled state */
    public void reset() {
        userNameField.setText("");
        passwordField.setText("");
        cancelled = false;
    }

    public void setUserName(final String name) {
        userNameField.setText(name);
    }

    public String getUserName() {
        return userNameField.getText();
    }

    public String getPassword() {
        // The password is copied out of the field's char array into a new String on each call.
        return new String(passwordField.getPassword());
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
