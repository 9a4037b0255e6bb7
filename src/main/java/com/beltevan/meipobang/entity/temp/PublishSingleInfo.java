/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package com.beltevan.meipobang.entity.temp;

public class PublishSingleInfo {
}
