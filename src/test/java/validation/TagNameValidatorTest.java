package validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagNameValidatorTest {

    @Test
    public void acceptsOnlyNamesATagMayHave() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(TagNameValidator.validateName(context, "Shopping list"));
        assertNull(TagNameValidator.validateName(context, "x".repeat(100)));

        assertEquals(context.getString(R.string.tag_name_empty), TagNameValidator.validateName(context, ""));
        assertEquals(context.getString(R.string.tag_name_too_long), TagNameValidator.validateName(context, "x".repeat(101)));
        String invalid = context.getString(R.string.tag_name_invalid);
        assertEquals(invalid, TagNameValidator.validateName(context, "milk,eggs"));
        assertEquals(invalid, TagNameValidator.validateName(context, " work"));
        assertEquals(invalid, TagNameValidator.validateName(context, "work\t"));
        assertEquals(invalid, TagNameValidator.validateName(context, "a\u0007b"));
    }
}
