// Stand-in for the Baidu map SDK's engine manager (not served by any registry). The app only declares a field of
// this type (AppConfig.mapManager) and never sets it, so the stand-in has no members.
package com.baidu.mapapi;

public class BMapManager {
}
