/*
 * Fields of the statistics server's reply, filled by Gson from JSON.
 */
package com.ixvovo.application.serverstatistics;

/**
 * 统计服务器的应答 (Gson)
 */
public class SeaverStatistics {
    int ShowAd;
    int HotUpdate;
    int Available;
}
