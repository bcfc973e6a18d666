/*
 * Checks that a FilteredTextField built with no column count keeps text set on it unchanged.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilteredTextFieldTest {

    @Test
    public void fieldWithoutColumnsTakesText() {
        FilteredTextField field = new FilteredTextField();
        field.setText("Rhea");
        assertEquals("Rhea", field.getText());
    }
}
