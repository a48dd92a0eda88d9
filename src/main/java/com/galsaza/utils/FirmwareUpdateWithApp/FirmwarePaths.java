/*
 * Root firmware directory from AppConfig, plus the products.xml path beneath it.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import config.AppConfig;

public abstract class FirmwarePaths {
	public static final String firmwareDir = AppConfig.wmDirectory;
	public static String productsXmlPath = firmwareDir + "/products.xml";

}
