package com.orange.appsplus.util;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class to extract a basic URL (w/o parameters, as key / data pairs), a query, and to build URL string from scratch
 */
public class UrlBase
{
   static final protected String LOG_TAG = "AppsPlus_Utils";

   static protected final String STRING_BLANK = "";
   static protected final String STRING_EQUAL = "=";
   static protected final String STRING_QUESTION = "?";
   static protected final String STRING_AMPERSAND = "&";

   static protected final int HASH_IF_EMPTY = 23;
   static protected final int HASH_MULTIPLIER = 31;

   // List of parameters
   private LinkedHashMap<String,String> mParameters = new LinkedHashMap<String,String>();

   // Basic URL if any
   private String mHierPart;

   /**
    * Constructor
    * @param pUrl URl to analyze
    */
   public UrlBase(String pUrl)
   {
      // Parsing replaces any previous content, so the parameter order is the order found in the
      // query.
      split(pUrl);
   }

   /**
    * Constructor
    * @param pHier Hierarchical part of the URL
    * @param pParams Map of parameters
    */
   public UrlBase(String pHier, Map<String,String> pParams)
   {
      // An empty hierarchical part makes the whole URL empty, so pParams are ignored and the
      // instance keeps no parameters.
      if (TextUtils.isEmpty(pHier))
      {
         mHierPart = null;
      }
      else
      {
         mHierPart = pHier;
         setParameters(pParams);
      }
   }

   /**
    * Return the basic part of the URL
    * @return hierarchical part of the URL if possible, else null (invalid URL)
    */
   public String getHierPart()
   {
       return mHierPart;
   }

   /**
    * Define the hierarchical URL
    * @param pHier hierarchical URL
    */
   protected void setHierPart(String pHier)
   {
       mHierPart = pHier;
   }

   /**
    * Return all associated parameters
    * @return associated parameters if any
    */
   protected Map<String,String> getParameters()
   {
       // This is the internal map itself, so changes made through it change this URL.
       return mParameters;
   }

   /**
    * Set the parameters
    * @param pParams Map of the parameters (if value is empty for a key it is removed from the mapping) 
    */
   protected void setParameters(Map<String,String> pParams)
   {
      // Entries are merged into the current parameters. Keys absent from pParams are left as they
      // are, and entries with an empty key are skipped.
      if(pParams != null)
      {
         for(Map.Entry<String,String> param : pParams.entrySet())
         {
            if (TextUtils.isEmpty(param.getKey()))
            {
               continue;
            }
            if (TextUtils.isEmpty(param.getValue()))
            {
               mParameters.remove(param.getKey());
            }
            else
            {
               mParameters.put(param.getKey(), param.getValue());
            }
         }
      }
   }

   /**
    * Define or change a parameter
    * @param pName parameter name
    * @param pValue parameter value (if empty, remove the parameter from the map) 
    * @return true if an update occurs, else false (removing a non existing parameter does here nothing)
    */
   public boolean setParameter(String pName, String pValue)
   {
      boolean updated = true;

      if (TextUtils.isEmpty(pName))
      {
         updated = false;
      }
      else
      {
         if (TextUtils.isEmpty(pValue))
         {
            // remove returns null when the name was not present, so nothing changed.
            if (mParameters.remove(pName) == null)
            {
               updated = false;
            }
         }
         else if (pValue.equals(mParameters.put(pName, pValue)))
         {
            // put returns the previous value; if it equals the new one, nothing changed.
            updated = false;
         }
      }

      return updated;
   }

   /**
    * Remove all specific parameters
    */
   public void clearParameters()
   {
      mParameters.clear();
   }

   /**
    * Return the current query
    * @return a string for the query, empty if there are no parameters
    */
   public String getQuery()
   {
       return buildQuery();
   }

   /**
    * Indicate if there is a defined URL or basic URL is empty
    * @return true if there is no defined URL, else false
    */
   public boolean isEmpty()
   {
      return TextUtils.isEmpty(mHierPart);
   }

   @Override
   public String toString()
   {
      // An empty but non-null hierarchical part also gives null, through buildUrl.
      return (mHierPart == null) ? null : buildUrl();
   }

   /**
    * Compare with a string
    * @param pUrl string to compare with
    * @return true if both instances are equals, else false
    */
   public boolean equals(String pUrl)
   {
      UrlBase other = new UrlBase(pUrl);

      return equals(other);
   }

   /**
    * Compare
    * @param pObject object to compare with
    * @return true if both instances are equals, else false
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object pObject)
   {
      boolean result = false;

      if (pObject != null)
      {
         if (pObject == this)
         {
            result = true;
         }
         else if (pObject instanceof UrlBase)
         {
            UrlBase other = (UrlBase)pObject;

            // Any two empty URLs are equal whatever their parameters. This matches hashCode, which
            // returns HASH_IF_EMPTY for both.
            if (isEmpty())
            {
               result = other.isEmpty();
            }
            else if (mHierPart.equals(other.getHierPart()))
            {
               // Map equality ignores order, so "h?a=1&b=2" equals "h?b=2&a=1".
               result = mParameters.equals(other.getParameters());
            }
         }
      }

      return result;
   }

   @Override
   public int hashCode()
   {
      int hash = HASH_IF_EMPTY;

      if (!TextUtils.isEmpty(mHierPart))
      {
         // 713 is HASH_IF_EMPTY * HASH_MULTIPLIER (23 * 31).
         hash = (713 + mHierPart.hashCode()) * HASH_MULTIPLIER + mParameters.hashCode();
      }

      return hash;
   }

   /**
    * Analyse pUrl
    * @param pUrl URL to analyze
    */
   private void split(String pUrl)
   {
      int currentBegin, currentEnd;
      String name, value;

      mParameters.clear();

      if (TextUtils.isEmpty(pUrl))
      {
          mHierPart = null;
          return;
      }

      if ((currentBegin = pUrl.indexOf(STRING_QUESTION)) == -1)
      {
         mHierPart = pUrl;
         return;
      }

      mHierPart = pUrl.substring(0, currentBegin);

      currentBegin++;
      // Nothing after the question mark: keep the hierarchical part as is
      if (currentBegin >= pUrl.length())
      {
         return;
      }
      // A query with nothing before "?" makes the URL invalid.
      if (mHierPart.length() == 0)
      {
         mHierPart = null;
         return;
      }

      do
      {
         // When the current parameter has no "=", skip to the next "&". If there is no "&"
         // either, indexOf gives -1, so currentBegin becomes 0 and the loop ends.
         int ampersand = pUrl.indexOf(STRING_AMPERSAND, currentBegin);
         if (((currentEnd = pUrl.indexOf(STRING_EQUAL, currentBegin)) == -1)
               || ((ampersand != -1) && (currentEnd > ampersand)))
         {
            currentBegin = ampersand + 1;
         }
         else
         {
            name = pUrl.substring(currentBegin, currentEnd);
            currentBegin = currentEnd;

            currentEnd = pUrl.indexOf(STRING_AMPERSAND, currentBegin);
            currentBegin++;
            if (currentEnd == -1)
            {
               currentEnd = pUrl.length();
            }
            value = pUrl.substring(currentBegin, currentEnd);
            try
            {
               name = URLDecoder.decode(name, "UTF-8");
               value = URLDecoder.decode(value, "UTF-8");
            }
            catch (Exception e)
            {
               // Malformed escapes: keep the text as found
            }
            // A parameter with an empty name is dropped. An empty value is kept here, unlike
            // setParameter, which removes it.
            if (!TextUtils.isEmpty(name))
            {
               mParameters.put(name, value);
            }
            // Moves past the "&". At the end of the string this gives length + 1, which stops the
            // loop.
            currentBegin = currentEnd + 1;
         }
      }
      while ((currentBegin > 0) && (currentBegin < pUrl.length()));
   }

   /**
    * Build the URL (Hierarchical part + query parameters)
    * @return attached hierarchical part of the URL (+ query parameters if available)
    */
   private String buildUrl()
   {
      String result;

      if (TextUtils.isEmpty(mHierPart))
      {
         result = null;
      }
      else
      {
         StringBuilder url = new StringBuilder(mHierPart);

         if (!mParameters.isEmpty())
         {
            url.append(STRING_QUESTION).append(buildQuery());
         }

         result = url.toString();
      }

      return result;
   }

   /**
    * Build the query part
    * @return query part (it may be empty)
    */
   private String buildQuery()
   {
      StringBuilder url = new StringBuilder();

      if (!mParameters.isEmpty())
      {
         // The map is checked as non-empty first because next would throw otherwise. The loop
         // breaks after the last entry so no trailing "&" is appended.
         for (Iterator<String> iter = mParameters.keySet().iterator();;)
         {
            String name = iter.next();
            String value = mParameters.get(name);

            try
            {
               // Form encoding: a space becomes "+" and reserved characters are percent-escaped.
               name = URLEncoder.encode(name, "UTF-8");
               value = URLEncoder.encode(value, "UTF-8");
            }
            catch (Exception e)
            {
               // Nothing, cannot occur with UTF-8
            }

            url.append(name).append(STRING_EQUAL).append(value);

            if (!iter.hasNext())
            {
               break;
            }

            url.append(STRING_AMPERSAND);
         }
      }

      return url.toString();
   }
}
