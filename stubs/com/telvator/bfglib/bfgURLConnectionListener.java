// Stand-in for the Big Fish SDK's connection callbacks (an outside SDK, not rebuilt): the status,
// the body, the end of a connection, or its error.
package com.telvator.bfglib;

public interface bfgURLConnectionListener {
	void connection(bfgURLConnectionInterface connection, int status);

	void connection(bfgURLConnectionInterface connection, byte[] body);

	void connection(bfgURLConnectionInterface connection, String error);

	void connectionDidFinishLoading(bfgURLConnectionInterface connection);
}
