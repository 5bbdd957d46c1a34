package ncsa.gui;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A toggle button showing images: one each for normal, rollover, disabled and
 * pressed; the pressed image also shows while it is selected.
 */
public class ImageToggleButton extends JToggleButton {

    public ImageToggleButton(ImageIcon normal, ImageIcon rollover, ImageIcon disabled, ImageIcon pressed) {
        super(normal);
        setRolloverIcon(rollover);
        setDisabledIcon(disabled);
        setPressedIcon(pressed);
        setSelectedIcon(pressed);
    }
}
