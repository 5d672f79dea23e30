/*
 * Extends the signpost Authorization-header strategy: when the signed parameters include
 * xoauth_requestor_id, that parameter is appended to the header text, and the header is then set
 * on the request and returned.
 */
package jp.draviria.android.sdk.util;

import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.AuthorizationHeaderSigningStrategy;

class KiwiSigningStrategy extends AuthorizationHeaderSigningStrategy {
	private static final long serialVersionUID = 1L;

	@Override
	public String writeSignature(String signature, HttpRequest request,
			HttpParameters params) {
		StringBuilder sb = new StringBuilder(super.writeSignature(signature,
				request, params));
		if (params.containsKey("xoauth_requestor_id")) {
			sb.append(", ")
					.append(params
							.getAsHeaderElement("xoauth_requestor_id"));
		}
		String header = sb.toString();
		request.setHeader("Authorization", header);
		return header;
	}
}
