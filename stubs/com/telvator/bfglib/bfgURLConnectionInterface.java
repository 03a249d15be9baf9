// Stand-in for the Big Fish SDK's connection type (an outside SDK, not rebuilt).
package com.telvator.bfglib;

public interface bfgURLConnectionInterface {
	void start();

	void cancelConnection();
}
