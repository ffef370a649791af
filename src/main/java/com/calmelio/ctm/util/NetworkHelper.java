/*
 * Asks the default ProxySelector which proxies apply to a host and keeps only the HTTP ones as
 * ProxyInfo entries. Each entry can have its host resolved to an IP address and get a user name
 * and password stored in SharedPreferences. The method never returns null.
 */
package com.calmelio.ctm.util;

import android.content.SharedPreferences;

import com.calmelio.ctm.android.call.IProxyInfo;
import com.calmelio.ctm.android.meeting.ProxyInfo;
import com.calmelio.ctm.encryption.BlowfishImpl;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NetworkHelper {

	public static IProxyInfo[] buildProxyList(String targetHost, boolean resolveDns, SharedPreferences prefs) {
		
		List<IProxyInfo> proxies = null ;
		
		try {
			URI target = targetHost.toLowerCase().startsWith("http") ? new URI(targetHost) : new URI("https://" + targetHost);
			List<Proxy> proxyList =  ProxySelector.getDefault().select(target);

			for (Proxy proxy: proxyList) {
				
				// DIRECT and SOCKS entries are skipped.
				if (proxy.type() != Proxy.Type.HTTP)
					continue;
				
				try {
					InetSocketAddress address = (InetSocketAddress) proxy.address();
					
					String host = address.getHostName();
					int port = address.getPort();
					
					String proxyHost = host;
					if (resolveDns) {
						// A lookup failure throws UnknownHostException, which drops only this
						// proxy.
						InetAddress ia = InetAddress.getByName(host);
						proxyHost = ia.getHostAddress();
					}
					
					ProxyInfo pi = new ProxyInfo(proxyHost, port);
					
					if (proxies == null)
						proxies = new ArrayList<IProxyInfo>(proxyList.size());
					
					
					// Get stored user/password credentials, keyed by the unresolved host name
					String user = prefs.getString("proxyusr:" + host, "");
					String enc = prefs.getString("proxypwd:" + host, "");
	
					// The empty-string defaults mean nothing is stored, so credentials are set
					// only when both values are present.
					if (user.length() > 0 && enc.length() > 0) {
						pi.setUserName(user);
						pi.setPassword(BlowfishImpl.decrypt(user, enc));
					}
						
					proxies.add(pi);
				}
				catch (ClassCastException e) {
					// skip this one
				} 
				catch (UnknownHostException uhe) {
					// skip this one, too
				}
			}
			
		} catch (URISyntaxException e) {
			// no proxies - return empty list
		}
		
		return proxies != null ? proxies.toArray(new IProxyInfo[0]) : new IProxyInfo[0];
	}
}
