/*
 * Checks the Utils text helpers: shrink on strings and on an EditText cursor, and
 * removeDiacritics.
 */
package cz.calnora.girlfriend.free;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void shrinkSwitchesTheCaseAfterEachRemovedSpace() {
		// After each run of removed spaces, the letter takes the opposite case of the one before
		// it. For example, "ab cd" gives "abCd", a leading space makes the first letter upper
		// case, and two spaces switch only once.
		assertEquals("abCd", Utils.shrink("ab cd"));
		assertEquals("ABcd", Utils.shrink("AB cd"));
		assertEquals("Ab", Utils.shrink(" ab "));
		assertEquals("aB", Utils.shrink("a  b"));
		assertEquals("čauŽabko", Utils.shrink("čau žabko"));
		assertEquals("ČAUžabko", Utils.shrink("ČAU Žabko"));
	}

	@Test
	public void shrinkKeepsTheCursorByTheSameText() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setText("see you soon");
		// Offset 8 sits before "soon". With two spaces removed, it becomes 6, still before "Soon".
		edit.setSelection(8);
		Utils.shrink(edit);
		assertEquals("seeYouSoon", edit.getText().toString());
		assertEquals(6, edit.getSelectionStart());
	}

	@Test
	public void removeDiacriticsMapsOnlyTheListedLetters() {
		// "ü" stays as it is because it is not one of the mapped letters.
		assertEquals("Prilis zlutoucky kun upel dabelske ODY ü",
				Utils.removeDiacritics("Příliš žluťoučký kůň úpěl ďábelské ÓDY ü"));
	}
}
