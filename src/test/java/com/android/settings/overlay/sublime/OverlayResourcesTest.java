/*
 * Robolectric tests check a resource-only overlay package. They cover its package identity and
 * target, and that every generated R field names a resource of the same type and entry. They also
 * check that colours, dimensions, drawables, layouts, strings, themes and styles hold the values
 * their names and cross-references require. Many tests loop over R inner classes by reflection, so
 * added resources are checked without new code. The tests share only the application context and
 * its Resources and need no call order.
 */
package com.android.settings.overlay.sublime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void overlayPackageNamesEveryFieldOfR() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        assertEquals("com.android.settings.overlay.sublime", info.packageName);
        assertEquals("com.android.settings", info.overlayTarget);
        // The FLAG_HAS_CODE bit must be clear, so the package carries resources only.
        assertEquals(0, info.applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE);
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                // Style entries use dots in resource names but underscores in R fields, so
                // Theme_SettingsBase is checked as Theme.SettingsBase; other types keep field
                // names unchanged.
                String name = type == R.style.class ? field.getName().replace('_', '.') : field.getName();
                // The field's string form is the failure message, naming which field broke the
                // package:type/entry mapping.
                assertEquals(field.toString(), "com.android.settings.overlay.sublime:" + type.getSimpleName() + "/" + name,
                        res.getResourceName(id));
            }
        }
    }

    @Test
    public void coloursFitTheirNames() throws Exception {
        assertEquals(Color.WHITE, res.getColor(R.color.white, null));
        assertEquals(Color.BLACK, res.getColor(R.color.black, null));
        assertEquals(Color.RED, res.getColor(R.color.red, null));
        assertEquals(0xff009688, res.getColor(R.color.material_deep_teal_500, null));
        for (Field field : R.color.class.getFields()) {
            // Color.luminance gives 0 to 1; names containing _dark must fall below half and those
            // with _light above, and the _dark test wins when a name has both. Other names go
            // unchecked.
            float luminance = Color.luminance(res.getColor(field.getInt(null), null));
            if (field.getName().contains("_dark")) {
                assertTrue(field.getName(), luminance < 0.5f);
            } else if (field.getName().contains("_light")) {
                assertTrue(field.getName(), luminance > 0.5f);
            }
        }
        // The status bar colour must equal the dark primary, and the switch accent must equal the
        // theme accent.
        assertEquals(res.getColor(R.color.theme_primary_dark, null), res.getColor(R.color.statusbar, null));
        assertEquals(res.getColor(R.color.theme_accent, null), res.getColor(R.color.switch_accent_color, null));
        assertTrue(Color.luminance(res.getColor(R.color.theme_primary_dark, null))
                < Color.luminance(res.getColor(R.color.theme_primary, null)));
        // The cast requires the expanded item backgrounds to be plain colour drawables.
        assertEquals(res.getColor(R.color.exposed_expanded_item, null),
                ((ColorDrawable) res.getDrawable(R.drawable.expanded_item_bg, null)).getColor());
        assertEquals(res.getColor(R.color.theme_accent, null),
                ((ColorDrawable) res.getDrawable(R.drawable.expanded_item_bg_activated, null)).getColor());
    }

    @Test
    public void dimensionsAreDpValues() throws Exception {
        TypedValue value = new TypedValue();
        for (Field field : R.dimen.class.getFields()) {
            // Passing true follows references, so an aliased dimension is judged by its final
            // value.
            res.getValue(field.getInt(null), value, true);
            assertEquals(field.getName(), TypedValue.COMPLEX_UNIT_DIP, value.getComplexUnit());
            // The packed complex data decodes to the number, for example 16dp gives 16.0, which
            // must lie in (0, 96].
            float dp = TypedValue.complexToFloat(value.data);
            assertTrue(field.getName(), dp > 0 && dp <= 96);
        }
        // Both values are pixels after density scaling, so the comparison matches the dp order.
        assertTrue(res.getDimension(R.dimen.dashboard_category_elevation)
                < res.getDimension(R.dimen.dashboard_category_padding_start));
    }

    @Test
    public void fileDrawablesAreBlankPlaceholders() throws Exception {
        for (Field field : R.drawable.class.getFields()) {
            // These entries are colour drawables and would fail the bitmap cast below.
            if (field.getName().startsWith("expanded_item_bg")) {
                continue;
            }
            Bitmap bitmap = ((BitmapDrawable) res.getDrawable(field.getInt(null), null)).getBitmap();
            assertEquals(field.getName(), 1, bitmap.getWidth());
            assertEquals(field.getName(), 1, bitmap.getHeight());
            // A zero alpha means the single pixel is fully transparent.
            assertEquals(field.getName(), 0, Color.alpha(bitmap.getPixel(0, 0)));
        }
    }

    @Test
    public void quickTogglesRowIsATitleTextView() {
        Context themed = new ContextThemeWrapper(context, R.style.Theme_SettingsBase);
        View row = LayoutInflater.from(themed).inflate(R.layout.quicktoggles_listrow, null);
        TextView title = (TextView) row.findViewById(R.id.title);
        // The layout root itself carries the title id, so the lookup returns the root.
        assertSame(row, title);
        assertEquals(res.getColor(R.color.title_color, null), title.getCurrentTextColor());
    }

    @Test
    public void stringsSayWhatTheirNamesSay() {
        assertEquals("Search settings", res.getString(R.string.search_settings));
        assertEquals("Twisted settings", res.getString(R.string.twisted_settings_title));
    }

    @Test
    public void themesResolveTheOverlaysColoursAndAttrs() throws Exception {
        TypedValue value = new TypedValue();
        for (Field field : R.style.class.getFields()) {
            // Only styles whose names begin with Theme_ are applied as themes.
            if (!field.getName().startsWith("Theme_")) {
                continue;
            }
            Resources.Theme theme = new ContextThemeWrapper(context, field.getInt(null)).getTheme();
            // Array indexes 0 to 3 follow this attribute order; a missing attribute yields the
            // default 0.
            TypedArray colours = theme.obtainStyledAttributes(new int[] {android.R.attr.colorPrimary,
                    android.R.attr.colorPrimaryDark, android.R.attr.colorAccent, android.R.attr.statusBarColor});
            assertEquals(res.getColor(R.color.theme_primary, null), colours.getColor(0, 0));
            assertEquals(res.getColor(R.color.theme_primary_dark, null), colours.getColor(1, 0));
            assertEquals(res.getColor(R.color.theme_accent, null), colours.getColor(2, 0));
            assertEquals(res.getColor(R.color.statusbar, null), colours.getColor(3, 0));
            // Recycling must follow the last read of the array.
            colours.recycle();
            for (Field attr : R.attr.class.getFields()) {
                String name = attr.getName();
                // Passing false keeps references unresolved, so their target type can be checked.
                assertTrue(name, theme.resolveAttribute(attr.getInt(null), value, false));
                if (value.type == TypedValue.TYPE_REFERENCE) {
                    String type = res.getResourceTypeName(value.data);
                    // The expected type comes from the attribute name: a name ending in Color must
                    // point to a colour, one starting with border to a drawable, one ending in
                    // Header or Theme to a style, and any other to a dimen.
                    String expected = name.endsWith("Color") ? "color" : name.startsWith("border") ? "drawable"
                            : name.endsWith("Header") || name.endsWith("Theme") ? "style" : "dimen";
                    assertEquals(name, expected, type);
                } else {
                    // An attribute that is not a reference must hold an inline dimension.
                    assertEquals(name, TypedValue.TYPE_DIMENSION, value.type);
                }
            }
        }
    }

    @Test
    public void actionBarThemeUsesTheOverlaysActionBarWidget() {
        TypedValue value = new TypedValue();
        Resources.Theme actionBar = new ContextThemeWrapper(context, R.style.Theme_ActionBar).getTheme();
        // Without resolving, the value's data is the referenced style id itself.
        assertTrue(actionBar.resolveAttribute(android.R.attr.actionBarStyle, value, false));
        assertEquals(R.style.Widget_ActionBar, value.data);
        // A fresh theme reads the style's own values directly, not through theme attributes.
        TypedArray bar = res.newTheme().obtainStyledAttributes(R.style.Widget_ActionBar,
                new int[] {android.R.attr.background, android.R.attr.contentInsetStart});
        assertEquals(R.drawable.action_bar_background, bar.getResourceId(0, 0));
        // Both sides are compared as pixel sizes.
        assertEquals(res.getDimensionPixelSize(R.dimen.actionbar_contentInsetStart), bar.getDimensionPixelSize(1, 0));
        bar.recycle();
    }

    @Test
    public void textAppearancesGiveTextColourAndSize() {
        // Each row holds a style, the expected colour resource and the expected size in sp.
        int[][] appearances = {{R.style.TextAppearance_CategoryTitle, R.color.theme_accent, 14},
                {R.style.TextAppearance_TileTitle, R.color.title_color, 16}};
        for (int[] appearance : appearances) {
            TypedArray text = res.newTheme().obtainStyledAttributes(appearance[0],
                    new int[] {android.R.attr.textSize, android.R.attr.textColor});
            // applyDimension turns sp into pixels with the display scale, for example 14 sp at a
            // scale of 1.0 gives 14 px, within 0.01.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, appearance[2], res.getDisplayMetrics()),
                    text.getDimension(0, 0), 0.01f);
            assertEquals(res.getColor(appearance[1], null), text.getColor(1, 0));
            text.recycle();
        }
    }
}
