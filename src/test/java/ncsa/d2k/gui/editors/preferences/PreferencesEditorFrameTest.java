/*
 * Checks that saving the preferences editor writes an edited path into the shared UserPreferences
 * and leaves an unchanged path alone. The test restores the data path at the end, because the
 * preferences instance is shared across tests.
 */
package ncsa.d2k.gui.editors.preferences;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ncsa.d2k.preferences.UserPreferences;

class PreferencesEditorFrameTest {

    @Test
    void saveWritesAnEditedPathToThePreferences() {
        UserPreferences p = UserPreferences.thisPreference;
        String data = p.getDataPath(), source = p.get("source", null);
        PreferencesEditorFrame f = new PreferencesEditorFrame("Preferences");
        // Field 4 of `paths` edits the data path, as the following assertion on `getDataPath`
        // shows.
        f.paths[4].setText(data + "2");
        f.save.doClick();
        assertEquals(data + "2", p.getDataPath());
        assertEquals(source, p.get("source", null), "an unchanged path is not written");
        assertFalse(f.isDisplayable());
        p.setDataPath(data);
    }
}
