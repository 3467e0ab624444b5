/*
 * Builds and takes apart URIs of the form xmpp:jid?command;name=value|name=value, with an optional
 * |isThumbnail=true suffix marking a thumbnail. The build methods join a jid and a command, while
 * parseToJid, parseCommand and parseParams each cut out one section by searching for ':', '?', ';'
 * and '|'.
 */
package com.lannonix.unicorn.tools;

import java.util.HashMap;
import java.util.Map;

public class RyUriUtils {

	public static String RECV_FILE = "recvfile";
	public static String VCARD = "vcard";
	public static String GROUP_VCARD = "groupVCard";
	public static String THUMBNAIL = "|isThumbnail=true";
	public static String DISCUSS = "discuss";

	public static String buildVCardUri(String jid) {
		return String.format("xmpp:%s?%s", jid, VCARD);
	}

	public static String buildGroupVcardUri(String groupJid) {
		return String.format("xmpp:%s?%s", groupJid, GROUP_VCARD);
	}

	public static String buildDiscussUri(String jid) {
		return String.format("xmpp:%s?%s", jid, DISCUSS);
	}
	public static String parseToJid(String uri) {
	    String jid = null; 
	    if( uri == null )
	        return jid;
        
	    int start = uri.indexOf("//");
	    if( start >= 0 ) {
	         start = uri.indexOf("/", start+3);
	    } else {
	         start = uri.indexOf(":");
	    }
	    
	    int queryIndex = uri.indexOf("?");
	    if( queryIndex > 0 && queryIndex > start )
	        jid = uri.substring(start+1, queryIndex);
	    else
	        jid = uri.substring(start+1);
		return jid;
	}

    public static Map<String, String> parseParams(String uri) {
        Map<String, String> params = new HashMap<String, String>();
        if (uri != null) {
             int start = uri.indexOf(";"); 
             if( start+1 > uri.length() || start < 0 ) 
                 return params;
        
          // Only pieces with exactly one "=" are kept, and a repeated name keeps its last value:
          // "x?f;a=1|b|isThumbnail=true" gives {a=1, isThumbnail=true}.
          String[] paramsStr = uri.substring(start+1).split("\\|");
          for(String ps : paramsStr) {
        	  String[] value = ps.split("=");
        	  if( value.length == 2)
        		  params.put(value[0], value[1]);
          }
        }
        return params;
    }
 
	public static String parseParamValue(String uri,String paramName) {
		Map<String, String> params = parseParams(uri);
		return params != null && params.containsKey(paramName) ? params.get(paramName) : null;
	}

    public static String parseCommand(String uri) {
        String command = null;
        if (uri == null)
            return command;

        // Without "?" the command starts at index 0; "xmpp:a?recvfile;n=x" gives "recvfile".
        int start = uri.indexOf("?");
        int paramsIndex = uri.indexOf(";");
        if (paramsIndex > 0 && paramsIndex > start)
            command = uri.substring(start + 1, paramsIndex);
        else
            command = uri.substring(start + 1);

        return command;
    }

    public static  String createThumbnailUri(String uri) {
        if (uri == null)
            return null;
        else
            return uri + THUMBNAIL;
    }

    /**
     * uri must not be null here or in parseUriWithoutThumbnail, unlike createThumbnailUri.
     */
    public static boolean isThumbnailUri(String uri) {
        return uri.endsWith(THUMBNAIL);
    }

    public static String parseUriWithoutThumbnail(String uri) {
        if (isThumbnailUri(uri)) {
            int index = uri.lastIndexOf(THUMBNAIL);
            uri = uri.substring(0, index);
        }
        return uri;
    }
}
