package com.orange.appsplus.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.orange.appsplus.AppsPlusStates;
import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Link;
import com.orange.appsplus.util.NetworkTools;

import java.util.Collection;

/**
 * This class has utility to manage the page display. 
 */
final class PagesUtil {
	
	/** Header that can be present in front of the phone number. */
	private static final String PHONE_NUMBER_HEADER = "tel:";

	/** Scheme for a URI which points to a phone number. */
	private static final String PHONE_NUMBER_SCHEME = "tel";
	
	/** Empty string. In some case it's a parameter. */
	private static final String STRING_BLANK = "";
	
	/** Colon between text and dynamic value. */
	private static final String STRING_COLON = ": ";
	
	/**
	 * Add the specified links to the specified container.
	 * <p>
	 * Each link is represented by a button. The button is configured to
	 * notify the {@code pProcessing} when the button is clicked. This method
	 * automatically sets the visibility of the {@code pContainer} when
	 * at least one link has been added.
	 *  
	 * @param pContext the context which calls this method
	 * @param pLinks	a collection a link to display
	 * @param pContainer  the layout which will own all the buttons
	 * @param pProcessing the user and element selection listener
	 */
	public static void addLinkButtons(Context pContext, Collection<Link> pLinks,
			ViewGroup pContainer, ElementSelectionListener pProcessing) {
		
		Button btn;
		for (Link link : pLinks) {
			btn = (Button) LayoutInflater.from(pContext).inflate(
					R.layout.appsplus_button, pContainer, false);
			btn.setText(getLinkLabel(pContext, link));
			btn.setOnClickListener(new LinkClickListener(
					pContext, link, pProcessing));
			pContainer.addView(btn);
		}
		
		if (pContainer.getChildCount() != 0) {
			pContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Add all the specified links to the specified container.
	 * <p>
	 * Each link is represented by a button. The button is configured to
	 * notify the {@code pProcessing} when the button is clicked. This method
	 * automatically sets the visibility of the {@code pContainer}: when
	 * at least one button has been added the container is made visible.
	 * <p>
	 * SMS and interested links are only added if the device can send SMS,
	 * call and USSD links only if the device can make voice calls.
	 * 
	 * @param pContext the context which calls this method
	 * @param pLinks the links to display
	 * @param pContainer the layout which will own all the buttons
	 * @param pProcessing the user and element selection listener
	 */
	public static void addAllLinkButtons(Context pContext,
			Collection<Link> pLinks, ViewGroup pContainer,
			ElementSelectionListener pProcessing) {
		
		boolean isSMSAllowed = NetworkTools.hasDeviceSmsCapability(pContext, true);
		boolean isCallAllowed = NetworkTools.hasVoiceCallCapability(pContext, false);
		
		boolean addButton;
		Button btn;
		for (Link link : pLinks) {
			addButton = false;
			switch (link.getType()) {
			case ORANGE_UPDATE:
			case ANDROID_MARKET:
			case ORANGE_APPSHOP:
				addButton = false;
				break;
			case WEB:
			case REVIEW:
			case OTHER:
				// Always add these links
				addButton = true;
				break;
			case SMS:
			case INTERESTED:
				// Add links only if SMS sending is allowed
				addButton = isSMSAllowed;
				break;
			case CALL:
			case USSD:
				// Add links only if phone call is allowed
				addButton = isCallAllowed;
				break;			
			}
			
			if (addButton) {
				btn = (Button) LayoutInflater.from(pContext).inflate(
						R.layout.appsplus_button, pContainer, false);
				btn.setText(getLinkLabel(pContext, link));
				btn.setOnClickListener(new LinkClickListener(
						pContext, link, pProcessing));
				pContainer.addView(btn);
			}
			
		}
		
		if (pContainer.getChildCount() != 0) {
			pContainer.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Configure the "I'm interested" ad-hoc button.
	 * <p>
	 * If the specified link has a valid value, the ad-hoc button is made
	 * visible. The listener is notified when the user clicks the button
	 * and a new page is requested. The listener is not called otherwise. 
	 * 
	 * @param pId the identifier of the requester 
	 * @param pLink the link to launch the service
	 * @param pView the button used to display the service
	 * @param pProcessing the user and element selection listener
	 */
	public static void setInterestedLink(final String pId, final Link pLink,
			View pView, final ElementSelectionListener pProcessing) {
		if (pLink == null || TextUtils.isEmpty(pLink.getValue())) {
			return;
		}
		pView.setVisibility(View.VISIBLE);
		pView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				pProcessing.onSelectElement("cb1bafc0-c5b4-11e1-9802-0002a5d5c51b." + pId);
			}
		});
	}
	
	/**
	 * Give the label of a specified link.
	 * <p>
	 * The returned string depends on the characteristics of the link.
	 * For instance, a WEB link will have a specific label, different from
	 * a REVIEW link. The value of SMS and CALL links, and the authority
	 * of WEB links, are appended to the label.
	 * <p>
	 * By default, the name of the link is used.
	 * 
	 * @param pContext the context which calls this method
	 * @param pLink the link to manipulate
	 * @return the enriched label of the given link.
	 */
	public static String getLinkLabel(Context pContext, Link pLink) {
		String label;
		if (!TextUtils.isEmpty(pLink.getName())) {
			label = pLink.getName();
		} else if (pContext == null) {
			label = STRING_BLANK;
		} else {
			StringBuilder builder = new StringBuilder();
			switch (pLink.getType()) {
			case CALL:
				builder.append(pContext.getString(R.string.appsplus_btn_call));
				builder.append(STRING_COLON).append(pLink.getValue());
				break;
			case SMS:
				builder.append(pContext.getString(R.string.appsplus_btn_sms));
				builder.append(STRING_COLON).append(pLink.getValue());
				break;
			case INTERESTED:
				builder.append(pContext.getString(R.string.appsplus_btn_interested));
				break;			
			case REVIEW:
				builder.append(pContext.getString(R.string.appsplus_btn_rate));
				break;			
			case WEB:
				builder.append(pContext.getString(R.string.appsplus_btn_more));
				String supp = Uri.parse(pLink.getValue()).getAuthority();
				if (!TextUtils.isEmpty(supp)) {
					builder.append(STRING_COLON).append(supp);
				}
				break;
			}
			label = builder.toString();
			pLink.setName(label);
		}

		return label;
	}	
	
	/**
	 * Start a new activity identified by the specified URI.
	 * <p>
	 * The activity will display the page identified by the specified URI.
	 * If the specified URI uses the Phone number scheme ("tel"), the
	 * activity will dial that number.
	 * 
	 * @param pContext the context which calls this method
	 * @param pStateType the state which was triggered, or -1 if unknown
	 * @param pUri the URI of the page to display
	 * @param pProcessing the listener to notify when the new activity is started
	 * @return {@code true} if the new activity was launched successfully,
	 * 		{@code false} otherwise
	 */
	public static boolean startNewActivity(Context pContext, int pStateType,
			String pUri, ElementSelectionListener pProcessing) {
		if (!TextUtils.isEmpty(pUri)) {
			if (pUri.regionMatches(true, 0, PagesUtil.PHONE_NUMBER_HEADER,
					0, PagesUtil.PHONE_NUMBER_HEADER.length())) {
				return PagesUtil.callWithoutScheme(pContext,
						pUri.substring(PagesUtil.PHONE_NUMBER_HEADER.length()),
						pProcessing);
			}
			try {
				Intent launcher = new Intent(Intent.ACTION_VIEW, Uri.parse(pUri));
	        	if (!(pContext instanceof Activity)) {
	        		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	}
				pContext.startActivity(launcher);
				if (pProcessing != null) {
					pProcessing.onExternalLaunch(pStateType, pUri, null);
				}
				return true;
			} catch (Exception e) {
				Log.i("AppsPlus_Widget",
						"External Activity launch - Exception raised: " + e);
				Toast.makeText(pContext, R.string.appsplus_more_error,
						Toast.LENGTH_LONG).show();
			}
		}
		return false;
	}
	
	/**
	 * Make the appropriate phone call identified by the specified number.
	 * <p>
	 * If the specified number starts with the phone scheme, it is stripped
	 * and the phone call is made with {@link #callWithoutScheme(
	 * Context, String, ElementSelectionListener)}. The result of this called
	 * method is then returned.  
	 * 
	 * @param pContext the context which calls this method
	 * @param pTel the phone number to call
	 * @param pProcessing the listener to notify when the new activity is started
	 * @return {@code true} if the phone call was started, {@code false}
	 * 		otherwise
	 */
	public static boolean call(Context pContext, String pTel,
			ElementSelectionListener pProcessing) {
        try {
        	if (!TextUtils.isEmpty(pTel)) {
        		if (pTel.startsWith(PagesUtil.PHONE_NUMBER_HEADER)) {
        			pTel = pTel.substring(PagesUtil.PHONE_NUMBER_HEADER
        					.length());
        			return callWithoutScheme(pContext, pTel, pProcessing);
        		}
        		return callWithoutScheme(pContext, pTel, pProcessing);
        	}
        } catch (Exception e) {
    		Toast.makeText(pContext, R.string.appsplus_call_error,
    				Toast.LENGTH_LONG).show();
        }
        return false;
	}

	/**
	 * Make the appropriate phone call identified by the specified number.
	 * <p>
	 * The specified phone number is supposed to be stripped of the scheme,
	 * i.e. in the form {@code number} (instead of following the scheme 
	 * {@code tel:number}).
	 * <p>
	 * The method will dial the specified number. Direct phone call
	 * (without Android dialer) may be allowed, but this configuration
	 * depends on the AppsPlus theme.
	 * 
	 * @param pContext the context which calls this method
	 * @param pTel the phone number to call, without scheme
	 * @param pProcessing the listener to notify when the new activity is started
	 * @return {@code true} if the phone call was started, {@code false}
	 * 		otherwise
	 */
	public static boolean callWithoutScheme(Context pContext,
			String pTel, ElementSelectionListener pProcessing) {

        try {
        	if (TextUtils.isEmpty(pTel)) {
        		return false;
        	}
        	Uri.Builder builder = new Uri.Builder();
        	builder.scheme(PagesUtil.PHONE_NUMBER_SCHEME).opaquePart(pTel);
        	
			Intent callIntent;
			if (AppsPlusTheme.getDefault().isDirectCallEnabled()
					&& NetworkTools.isVoiceCallAllowed(pContext)) {
				callIntent = new Intent(Intent.ACTION_CALL, builder.build());
			} else {
				callIntent = new Intent(Intent.ACTION_DIAL, builder.build());
			}
			
        	if (!(pContext instanceof Activity)) {
        		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	}
			pContext.startActivity(callIntent);
			if (pProcessing != null) {
				pProcessing.onExternalLaunch(AppsPlusStates.EXTERNAL_APP_PHONE, pTel, null);
			}

			return true;
        } catch (Exception e) {
        	Log.i("AppsPlus_Widget", "Phone call - Exception raised: " + e);
    		Toast.makeText(pContext, R.string.appsplus_call_error,
    				Toast.LENGTH_LONG).show();
        }
        return false;
	}
	
	/**
	 * Start a new USSD session with the specified phone number.
	 * <p>
	 * The specified phone number is supposed to be stripped of the scheme,
	 * i.e. in the form {@code number} (instead of following the scheme 
	 * {@code tel:number}).
	 * <p>
	 * It is equivalent to a phone call where the phone number has a
	 * specific form. Direct phone call may be used, depending on the
	 * AppsPlus theme.
	 * 
	 * @param pContext the context which calls this method
	 * @param pTel the phone number to call, without scheme
	 * @param pProcessing the listener to notify when the new activity is started
	 * @return {@code true} if the phone call was started, {@code false}
	 * 		otherwise
	 */
	public static boolean initiateUssdSession(Context pContext,
			String pTel, ElementSelectionListener pProcessing) {

        try {
        	if (TextUtils.isEmpty(pTel)) {
        		return false;
        	}
        	Uri.Builder builder = new Uri.Builder();
        	builder.scheme(PagesUtil.PHONE_NUMBER_SCHEME).opaquePart(pTel);

			Intent launcher;
			if (AppsPlusTheme.getDefault().isDirectCallEnabled()
					&& NetworkTools.isVoiceCallAllowed(pContext)) {
				launcher = new Intent(Intent.ACTION_CALL, builder.build());
			} else {
				launcher = new Intent(Intent.ACTION_DIAL, builder.build());
			}
			
        	if (!(pContext instanceof Activity)) {
        		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	}
			pContext.startActivity(launcher);
			if (pProcessing != null) {
				pProcessing.onExternalLaunch(AppsPlusStates.EXTERNAL_APP_USSD,
						pTel, null);
			}

			return true;
        } catch (Exception e) {
        	Log.i("AppsPlus_Widget", "Initiate USSD session - Exception raised: "
        			+ e);
    		Toast.makeText(pContext, R.string.appsplus_call_error,
    				Toast.LENGTH_LONG).show();
        }
        return false;
	}
	
	/**
	 * Get the class name of the target activity for a specified intent.
	 * <p>
	 * This method can be used for information purpose. It gives the class
	 * name of the activity that will end up receiving the intent.
	 * 
	 * @param pContext the context which calls this method
	 * @param pIntent the intent
	 * @return the class name of the target activity for the specified intent,
	 * 		or {@code null} if none resolves it.
	 */
	public static String getTargeActivitytPackage(Context pContext, Intent pIntent) {
		ComponentName component = pIntent.resolveActivity(pContext.getPackageManager());
		return component != null ? component.getClassName() : null;
	}
	
	private PagesUtil() {
		// Nothing
	}
	
	/**
	 * Implementation class for the click listener associated to every
	 * link button. 
	 */
	static final class LinkClickListener implements View.OnClickListener {
		private final Context mContext;
		private final Link mLink;
		private final ElementSelectionListener mProcessing;

		LinkClickListener(Context pContext, Link pLink,
				ElementSelectionListener pProcessing) {
			mContext = pContext;
			mLink = pLink;
			mProcessing = pProcessing;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle(1);
			switch (mLink.getType()) {
			case INTERESTED:
				if (mProcessing != null) {
					mProcessing.onUserAction(
							AppsPlusConstants.USER_CONTACT,
							mLink.getElementName(), mLink.getName(),
							null);
					mProcessing.onSelectElement("cb1bafc0-c5b4-11e1-9802-0002a5d5c51b."
							+ mLink.getElementIdentifier());
				}
				break;
			case CALL:
				if (mProcessing != null) {
					bundle.putString("uri", mLink.getValue());
					mProcessing.onUserAction(AppsPlusConstants.USER_INITIATE_CALL,
							mLink.getElementName(), mLink.getName(), bundle);
				}
				PagesUtil.call(mContext, mLink.getValue(), mProcessing);
				break;
			case SMS:
				if (mProcessing != null) {
					mProcessing.onUserAction(
							AppsPlusConstants.USER_SEND_SMS,
							mLink.getElementName(), mLink.getName(),
							bundle);
					mProcessing.onSmsSendingRequested(mLink.getValue(), mLink.getData());
				}
				break;
			case USSD:
				if (mProcessing != null) {
					bundle.putString("uri", mLink.getValue());
					mProcessing.onUserAction(AppsPlusConstants.USER_INITIATE_USSD,
							mLink.getElementName(), mLink.getName(), bundle);
				}
				if (TextUtils.isEmpty(mLink.getData())) {
					PagesUtil.call(mContext, mLink.getValue(), mProcessing);
				} else if (mProcessing != null) {
					StringBuilder builder = new StringBuilder(
							"6eb24266-602c-4b44-9041-75b9ec0c01ca");
					builder.append('.').append(
							mLink.getElementIdentifier()).
							append('.').append(
									mLink.getIdentifier());
					mProcessing.onSelectElement(builder.toString());
				}
				break;
			case REVIEW:
				// Store the package name
				bundle.putString("package", mLink.getData());
				if (mProcessing != null) {
					mProcessing.onUserAction(
							AppsPlusConstants.USER_VIEW_RATER,
							mLink.getElementName(), mLink.getName(),
							bundle);
				}
				PagesUtil.startNewActivity(mContext, AppsPlusStates.EXTERNAL_APP_APPSTORE,
						mLink.getValue(), mProcessing);
				break;
			case ORANGE_UPDATE:
				if (mProcessing != null) {
					bundle.putString("package", mLink.getData());
					mProcessing.onUserAction(
							AppsPlusConstants.USER_UPDATE,
							mLink.getElementName(), mLink.getName(),
							bundle);
				}
				break;
			case WEB:
				if (mProcessing != null) {
					bundle.putString("uri", mLink.getValue());
					mProcessing.onUserAction(AppsPlusConstants.USER_VIEW_BROWSER,
							mLink.getElementName(), mLink.getName(),
							bundle);
				}
				PagesUtil.startNewActivity(mContext,
						AppsPlusStates.EXTERNAL_APP_HTTP_BROWSER, mLink.getValue(), mProcessing);
				break;
			case ANDROID_MARKET:
			case ORANGE_APPSHOP:
				if (mProcessing != null) {
					// Store the package name
					bundle.putString("package", mLink.getData());
					mProcessing.onUserAction(
							AppsPlusConstants.USER_MARKET,
							mLink.getElementName(), mLink.getName(),
							bundle);
				}
				PagesUtil.startNewActivity(mContext, AppsPlusStates.EXTERNAL_APP_APPSTORE,
						mLink.getValue(), mProcessing);
				break;
			default:
				if (mProcessing != null) {
					bundle.putString("uri", mLink.getValue());
					mProcessing.onUserAction(AppsPlusConstants.USER_UNKNOWN,
							mLink.getElementName(), mLink.getName(),
							bundle);
				}
				PagesUtil.startNewActivity(mContext, AppsPlusStates.EXTERNAL_APP_UNDEFINED,
						mLink.getValue(), mProcessing);
				break;
			}
		}
	}

}
