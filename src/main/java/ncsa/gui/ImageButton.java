package ncsa.gui;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button showing images: one each for normal, rollover, disabled and pressed.
 */
public class ImageButton extends JButton {

    public ImageButton(ImageIcon normal, ImageIcon rollover, ImageIcon disabled, ImageIcon pressed) {
        super(normal);
        setRolloverIcon(rollover);
        setDisabledIcon(disabled);
        setPressedIcon(pressed);
    }
}
