package com.orange.appsplus.widget;

/**
 * Groups useful data or action IDs
 *
 */
public final class AppsPlusConstants
{
   /** Client identifier for the default client */
   public static final String DEFAULT_CLIENT_ID = "DefaultClient";

   /** Bundle data for the package to use */
   static public final String EXTRA_PACKAGE = "package";

   /** Bundle data for the URI to use */
   static public final String EXTRA_URI = "uri";

   /** Home page application given as our own application UUID */
   static public final String HOME_PAGE_UUID = "0c02b4d8-cc97-4063-a8a5-52f09083599e";

   /** UUID for the catalog List */
   static public final String CATALOG_LIST_UUID = "a15866df-afb8-4389-9c44-881116226f81";

   /** Application UUID for internal Application Toolkit */
   static public final String NO_CONTENT_UUID = "9425449f-e0d4-40d2-86e0-942721756082";

   /** Template of "Input the ussd number" for combo launching */
   static public final String INPUT_USSD_DATA_UUID = "6eb24266-602c-4b44-9041-75b9ec0c01ca";

   /** Template of "are you interested in" */
   static public final String INTERESTED_IN_UUID = "cb1bafc0-c5b4-11e1-9802-0002a5d5c51b";

   /** Unknown action define the error case */
   static public final int USER_UNKNOWN = 0;

   /** Browser display action */
   static public final int USER_VIEW_BROWSER = 0x10;

   /** Rating action for a given application */
   static public final int USER_VIEW_RATER = 0x20;

   /** Updating catalogs by loading the data from the server */
   public static final int USER_UPDATE = 0x30;

   /** Launching the market application to install or update an application */
   public static final int USER_MARKET = 0x60;

   /** Launch sending the SMS using the SMS application */
   public static final int USER_SEND_SMS = 0x50;

   /** Launch an application (just an Intent.START_MAIN action with specific package and class names) */
   public static final int USER_LAUNCH_APPLICATION = 0x70;

   /** Launch add contact action from contact application */
   public static final int USER_CONTACT = 0x80;

   /** Launch call action from PhoneCall application */
   public static final int USER_INITIATE_CALL = 0x40;

   /** Launch USSD from PhoneCall application */
   public static final int USER_INITIATE_USSD = 0x90;

   /** Default display action for unknow content type (RFU) */
   static public final int USER_CATEGORY_GROUP = 0x101;

   /** Rolling display mode for a selected group of catalog icons */
   static public final int USER_CATEGORY_COVERFLOW = 0x102;

   /** Side by side display mode for a selected group of catalog icons */
   static public final int USER_CATEGORY_SIDEBYSIDE = 0x103;

   /** Named group display mode for a selected group of catalog icons as menu list */
   static public final int USER_CATEGORY_NAMEDLIST = 0x104;

   /** Separation in String element for app id */
   static public final char ID_SEPARATOR = '.';

   /**
    * Private Constructor for constant use only
    */
   private AppsPlusConstants()
   {
   }
}
