/*
 * Tests the slide-in overlay and its settings page against EngineStandIn, which plays the engine.
 * openSettings hands the engine a set of preference values, gets the overlay, shows tab 1 and
 * waits 600 ms for the open animation. The settings page reads its keys from the engine when it
 * becomes visible. close animates the overlay shut, and the page then writes back only the keys
 * that changed, with a flag set when one of them needs a restart. The remaining tests cover hiding
 * a category, selecting a tab entry by command, a page without preferences, and saving and
 * restoring a SeekBarPreference.
 */
package com.belrebex.framework.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.preference.ListPreference;

import app.prefs.ValueSavedState;

import com.belrebex.framework.R;
import com.belrebex.framework.layoutComponents.NumberEditPreference;
import com.belrebex.framework.layoutComponents.SeekBarPreference;
import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.belrebex.nativeframework.fragments.FeralSettingsScreenInterface;
import com.belrebex.nativeframework.types.VariantData;

import engine.EngineStandIn;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private MainActivity activity;
    /**
     * Set by openSettings; it stays null in tests that never open the overlay.
     */
    private OverlayFragment overlay;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        EngineStandIn.reset();
    }

    /** Plays the engine: it holds these settings values, then takes the overlay. */
    private void openSettings(boolean hideAdvanced) {
        // The last value decides whether the page drops the category holding CommandLineText; the
        // test at 313 relies on this.
        FeralSettingsScreenInterface.nativeSetPreferenceValues(
                new String[] {"Locale", "TextureQuality", "VSync", "Brightness", "FrameRateLimit", "CommandLineText", "HideAdvancedSettings"},
                new VariantData[] {string("en"), integer(0), integer(1), real(1.5), integer(60), string(""), integer(hideAdvanced ? 1 : 0)}, false);
        // The overlay is shown through a posted transaction, so the looper must be idled before
        // tab 1 is selected.
        overlay = (OverlayFragment) activity.getFeralOverlay();
        ShadowLooper.idleMainLooper();
        overlay.showTab(1);
        // The 600 ms of looper time lets the open animation finish before any assertion.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private PreferenceSettingsFragment settings() {
        // Tab 1 is a TabListFragment, and its entry 1 holds the preferences page. The command test
        // at 324 shows that this entry has the key "General".
        return ((TabEntry) ((TabListFragment) overlay.tabs.get(1)).entries.get(1)).childFragment;
    }

    private void close() {
        // Closing is animated too, so the same 600 ms wait follows. The page writes back its
        // changes while this runs.
        overlay.animateOpen(false);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void openingAndClosingReportTheOverlayState() {
        openSettings(false);
        assertTrue(overlay.isOverlayOpened());
        assertTrue(overlay.getDialog().isShowing());
        assertArrayEquals(new Object[] {true}, EngineStandIn.last("nativeOverlayUpdated"));
        assertEquals(activity.getString(com.belrebex.framework.R.string.overlay_settings_title), overlay.titleView.getText().toString());

        close();
        assertFalse(overlay.isOverlayOpened());
        assertFalse(overlay.getDialog().isShowing());
        assertArrayEquals(new Object[] {false}, EngineStandIn.last("nativeOverlayUpdated"));
        // Exactly one report for the open and one for the close, with no repeats.
        assertEquals(2, EngineStandIn.count("nativeOverlayUpdated"));

        // A drag past half the width opens it again.
        overlay.animatePosition(overlay.screenWidth * 0.6f);
        ShadowLooper.idleMainLooper();
        assertTrue(overlay.getDialog().isShowing());
        // Ending the drag past half settles the overlay fully open, with a translation of 0.
        overlay.animatePositionEnd(overlay.screenWidth * 0.6f);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(overlay.isOverlayOpened());
        assertEquals(0.0f, overlay.contentView.getTranslationX(), 0.0f);
    }

    @Test
    public void settingsScreenReadsValuesWhenShownAndWritesChangesWhenHidden() {
        openSettings(false);
        PreferenceSettingsFragment settings = settings();
        Object[] read = EngineStandIn.last("nativeGetPreferenceValues");
        // HideAdvancedSettings is not among the keys read, and neither is BuildInfo, whose summary
        // comes from another source.
        assertEquals(Arrays.asList("Locale", "TextureQuality", "VSync", "Brightness", "FrameRateLimit", "CommandLineText"), Arrays.asList((String[]) read[0]));
        assertEquals("0", ((ListPreference) settings.findPreference("TextureQuality")).getValue());
        // The float 1.5 arrives unrounded; a seek bar in integer mode would differ, as the test at
        // 343 shows.
        assertEquals(1.5f, ((com.belrebex.framework.layoutComponents.SeekBarPreference) settings.findPreference("Brightness")).currentValue, 0.0f);
        assertEquals("60", ((NumberEditPreference) settings.findPreference("FrameRateLimit")).getText());
        // The BuildInfo summary equals EngineStandIn.VERSION.
        assertEquals("2.30.11", settings.findPreference("BuildInfo").getSummary().toString());
        assertTrue(EngineStandIn.count("nativeStringReplace") > 0);

        // The locale goes to the activity at once; "in" is sent to the engine as "id".
        settings.findPreference("Locale").getOnPreferenceChangeListener().onPreferenceChange(settings.findPreference("Locale"), "in");
        settings.findPreference("VSync").getOnPreferenceChangeListener().onPreferenceChange(settings.findPreference("VSync"), false);
        // The activity's configuration already carries the new locale before close, so it does not
        // wait for the write-back.
        assertEquals(Locale.forLanguageTag("in"), activity.getResources().getConfiguration().getLocales().get(0));
        close();
        Object[] written = EngineStandIn.last("nativeSetPreferenceValues");
        // Only the two changed keys are written, in screen order; the unchanged ones are left out.
        assertEquals(Arrays.asList("Locale", "VSync"), Arrays.asList((String[]) written[0]));
        assertEquals("id", ((VariantData[]) written[1])[0].mString);
        // VSync's false is written as the integer 0.
        assertEquals(0, ((VariantData[]) written[1])[1].mInt);
        // Neither key needs a restart.
        assertEquals(false, written[2]);
    }

    @Test
    public void anEmptyNumberFieldIsStoredAsZero() {
        openSettings(false);
        NumberEditPreference frameRate = (NumberEditPreference) settings().findPreference("FrameRateLimit");
        frameRate.getEditText().setText("");
        // Closing the edit dialog with an empty field keeps the text empty, and the value sent to
        // the engine is 0 (see 295).
        frameRate.onDialogClosed(true);
        assertEquals("", frameRate.getText());
        close();
        Object[] written = EngineStandIn.last("nativeSetPreferenceValues");
        assertEquals(Arrays.asList("FrameRateLimit"), Arrays.asList((String[]) written[0]));
        assertEquals(0, ((VariantData[]) written[1])[0].mInt);
    }

    @Test
    public void aChangedRestartKeySetsTheRestartFlag() {
        openSettings(false);
        ListPreference texture = (ListPreference) settings().findPreference("TextureQuality");
        // The ListPreference hands over the string "1", which is written as the integer 1. Because
        // TextureQuality is a restart key, the third argument becomes true.
        texture.getOnPreferenceChangeListener().onPreferenceChange(texture, "1");
        close();
        Object[] written = EngineStandIn.last("nativeSetPreferenceValues");
        assertEquals(Arrays.asList("TextureQuality"), Arrays.asList((String[]) written[0]));
        assertEquals(1, ((VariantData[]) written[1])[0].mInt);
        assertEquals(true, written[2]);
    }

    @Test
    public void aCategoryTheEngineHidesIsRemoved() {
        openSettings(true);
        // With HideAdvancedSettings at 1, CommandLineText is gone from the screen and also from
        // the keys read at 314.
        assertEquals(null, settings().findPreference("CommandLineText"));
        assertEquals(Arrays.asList("Locale", "TextureQuality", "VSync", "Brightness", "FrameRateLimit"),
                Arrays.asList((String[]) EngineStandIn.last("nativeGetPreferenceValues")[0]));
    }

    @Test
    public void tabCommandSelectsTheEntryWithTheKey() {
        openSettings(false);
        TabListFragment tab = (TabListFragment) overlay.tabs.get(1);
        // Clearing the choice and setting selectedEntry to -1 first ensures that a selection seen
        // afterwards comes from the command.
        tab.listView.clearChoices();
        tab.selectedEntry = -1;
        // Command 200 with the key "General" on tab 1 selects entry 1, checks its row, and leaves
        // the overlay open.
        overlay.sendCommand(1, 200, "General");
        ShadowLooper.idleMainLooper();
        assertEquals(1, tab.selectedEntry);
        assertTrue(tab.listView.isItemChecked(1));
        assertTrue(overlay.isOverlayOpened());
    }

    @Test
    public void aPageWithoutPreferencesTakesTheVisibilityHint() {
        // The page is added with no preference screen, so neither visibility change reads any
        // values from the engine.
        PreferenceSettingsFragment empty = new PreferenceSettingsFragment();
        activity.getFragmentManager().beginTransaction().add(empty, "empty").commitNow();
        empty.setUserVisibleHint(true);
        empty.setUserVisibleHint(false);
        assertEquals(0, EngineStandIn.count("nativeGetPreferenceValues"));
    }

    @Test
    public void aSeekBarStartsAtItsDefaultAndRestoresItsSavedValue() {
        openSettings(false);
        // Gamma is in float mode with a default of 1.25, and FieldOfView is in integer mode with a
        // default of 70. Each starts at its default once added to the screen.
        SeekBarPreference gamma = seekBar("Gamma", "false", "1.25");
        SeekBarPreference fov = seekBar("FieldOfView", "true", "70");
        settings().getPreferenceScreen().addPreference(gamma);
        settings().getPreferenceScreen().addPreference(fov);
        assertEquals(1.25f, gamma.currentValue, 0.0f);
        assertEquals(70.0f, fov.currentValue, 0.0f);

        // A value kept out of storage comes back through the saved state.
        gamma.setPersistent(false);
        Parcel parcel = Parcel.obtain();
        gamma.onSaveInstanceState().writeToParcel(parcel, 0);
        // Rewinding to 0 is needed because writing left the position at the end, and
        // createFromParcel would otherwise read nothing.
        parcel.setDataPosition(0);
        gamma.setCurrentValue(0.5f);
        gamma.onRestoreInstanceState(ValueSavedState.CREATOR.createFromParcel(parcel));
        assertEquals(1.25f, gamma.currentValue, 0.0f);
    }

    private SeekBarPreference seekBar(String key, String integerMode, String defaultValue) {
        // Builds a seek bar from XML attributes, which are the key, the default value, the integer
        // mode and a maximum of 100.
        return new SeekBarPreference(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key)
                .addAttribute(android.R.attr.defaultValue, defaultValue).addAttribute(R.attr.seekInteger, integerMode)
                .addAttribute(R.attr.seekMax, "100").build());
    }

    /**
     * Wraps an int as an integer VariantData; the helpers below do the same for a double and a
     * String.
     */
    private static VariantData integer(int value) {
        VariantData data = new VariantData(VariantData.TYPE_INTEGER);
        data.mInt = value;
        return data;
    }

    private static VariantData real(double value) {
        VariantData data = new VariantData(VariantData.TYPE_FLOAT);
        data.mFloat = value;
        return data;
    }

    private static VariantData string(String value) {
        VariantData data = new VariantData(VariantData.TYPE_STRING);
        data.mString = value;
        return data;
    }
}
