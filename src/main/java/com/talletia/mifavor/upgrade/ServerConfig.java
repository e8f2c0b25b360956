/*
 * Holds the static URL of the app upgrade server endpoint for this package.
 */
package com.talletia.mifavor.upgrade;

/**
 * 文件名: ServerConfig
 *
 * 服务器配置信息
 */

class ServerConfig {

    static String serverUrl = "https://appupgrade.example/AppUpgradeServer/api/singleUpdate ";

}
