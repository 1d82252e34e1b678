/*
 * Holds the application's fixed texts, labels, image resource paths and version as static
 * constants, plus an expiry kept both as a string and as a Calendar. The Calendar starts from
 * Calendar.getInstance(), the current moment in the default time zone. The static block then
 * overwrites its date and time fields.
 */
package com.quadalix;

import java.util.Calendar;

public class AppStrings
{
    /**
     * Shown in the About form that AboutMenu builds.
     */
    public static final String version = "0.01";
    public static final String oathTitle = "Swear by Allah (SWT)";
    public static final String oathText = "I swear by Allah (SWT) that this software is the original copy either bought by myself legally or given to me by a Lumen Apps team member and have not obtained it by any means of piracy/cracks/serials/hacks/file transfer. This software is only for my device and I will not distribute the software to anyone.";
    public static final String recordStoreName = "PDUABAS_record";
    public static final String jumpToChapterTitle = "Jump to chapter";
    public static final String enterChapterPrompt = "Enter chapter number:";
    public static final String appTitle = "Prophet's Duas [Basic]";
    public static final String brandTitle = "Prophet's Duas [Basic]";
    public static final String selectChapterFirst = "Please select a chapter first";
    public static final String chapterNotFound = "Chapter not found";
    public static final String invalidChapter = "Invalid chapter";
    public static final String invalidLimit = "Invalid limit";

    /**
     * Concatenated into the About and Legal texts in AboutMenu, so changing them changes those
     * screens.
     */
    public static final String emptyText1 = "";
    public static final String emptyText2 = "";
    public static final String emptyText3 = "";

    public static final String overwriteBookmarkPrompt = "Overwrite existing bookmark?";
    public static final String selectLabel = "Select";
    public static final String overwriteBookmarkTitle = "Overwrite Bookmark";
    public static final String okLabel = "Ok";
    public static final String yesLabel = "Yes";
    public static final String noLabel = "No";
    public static final String basicLimitNotice = "Duas 1 to 20 are available in the Basic version. To read this topic please support us by purchasing the Pro version from www.Lumen.example";

    /**
     * ProphetsDuas shows this, with proFeatureTitle, for the jump-to-chapter and both zoom
     * commands.
     */
    public static final String proFeatureMessage = "This feature is only available in Prophet (saw)'s Duas Pro for Mobiles. Check it out in our online store at www.Lumen.example";
    public static final String proFeatureTitle = "This is a pro feature";

    public static final String gotoLabel = "Goto";
    public static final String backLabel = "Back";
    public static final String cancelLabel = "Cancel";

    public static final String expiredTitle = "Copy has expired";
    public static final String expiredMessage = "Your copy has expired. Please get a FREE update from www.Lumen.example using your login details";

    public static final String selectorImagePath = "/images/selector.png";
    /**
     * Built from two literals, so it is still a compile-time constant.
     */
    public static final String titleImagePath = "/images/title." + "png";

    public static final String gotoBookmarkLabel = "Goto Bookmark";
    public static final String saveBookmarkLabel = "Save Bookmark";

    /**
     * Not final, unlike the constants above. It and expiryCalendar are stored separately, so
     * editing one does not update the other.
     */
    public static String expiryDate = "2008-03-24";
    /**
     * Public and mutable: any code can change this shared expiry instant.
     */
    public static Calendar expiryCalendar = Calendar.getInstance();

    static
    {
        expiryCalendar.set(Calendar.MONTH, 2);    // index from 0
        expiryCalendar.set(Calendar.DAY_OF_MONTH, 24);
        expiryCalendar.set(Calendar.YEAR, 2008);
        // Hour, minute, second and millisecond are cleared so the instant is the start of that day
        // rather than the time of day at class load.
        expiryCalendar.set(Calendar.HOUR_OF_DAY, 0);
        expiryCalendar.set(Calendar.MINUTE, 0);
        expiryCalendar.set(Calendar.SECOND, 0);
        expiryCalendar.set(Calendar.MILLISECOND, 0);
    }
}
