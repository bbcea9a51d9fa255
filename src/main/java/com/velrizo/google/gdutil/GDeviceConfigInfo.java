/*
 * One boolean switch per device-info entry. Gson fills these from the ghome_device_config.json
 * asset, and GDUtil reads them to decide which entries to collect.
 */
package com.velrizo.google.gdutil;

public class GDeviceConfigInfo {
    /**
     * Each switch gates the map entry of the same name in GDUtil. The default of true means a
     * switch is off only when the asset sets it to false.
     */
    public boolean ghome_app_id = true,
            device_os = true,
            ghome_channel_id_main = true,
            ghome_sdk_version = true,
            app_version = true,
            android_package_name = true,
            app_install_time = true,
            ghome_userid = true,
            network_type = true,
            device_carrier = true,
            android_sim_country_iso = true,
            android_network_country_iso = true,
            zone_offset = true,
            android_id = true,
            system_version_release = true,
            system_version_sdk_int = true,
            android_board = true,
            android_bootloader = true,
            android_brand = true,
            android_device = true,
            android_display = true,
            android_fingerprint = true,
            android_hardware = true,
            android_manufacturer = true,
            android_model = true,
            android_product = true,
            android_supported_abis = true,
            android_tags = true,
            device_type = true,
            device_country = true,
            system_language = true,
            system_language_process = true,
            system_local_time = true,
            screen_width = true,
            screen_height = true,
            hardware_rom_size = true,
            hardware_disk_size = true;

    @Override
    public String toString() {
        // Used only for the debug log line after the config is loaded.
        return "GDeviceConfigInfo{" +
                ", ghome_app_id=" + ghome_app_id +
                ", device_os=" + device_os +
                ", ghome_channel_id_main=" + ghome_channel_id_main +
                ", ghome_sdk_version=" + ghome_sdk_version +
                ", app_version=" + app_version +
                ", android_package_name=" + android_package_name +
                ", app_install_time=" + app_install_time +
                ", ghome_userid=" + ghome_userid +
                ", network_type=" + network_type +
                ", device_carrier=" + device_carrier +
                ", android_sim_country_iso=" + android_sim_country_iso +
                ", android_network_country_iso=" + android_network_country_iso +
                ", zone_offset=" + zone_offset +
                ", android_id=" + android_id +
                ", system_version_release=" + system_version_release +
                ", system_version_sdk_int=" + system_version_sdk_int +
                ", android_board=" + android_board +
                ", android_bootloader=" + android_bootloader +
                ", android_brand=" + android_brand +
                ", android_device=" + android_device +
                ", android_display=" + android_display +
                ", android_fingerprint=" + android_fingerprint +
                ", android_hardware=" + android_hardware +
                ", android_manufacturer=" + android_manufacturer +
                ", android_model=" + android_model +
                ", android_product=" + android_product +
                ", android_supported_abis=" + android_supported_abis +
                ", android_tags=" + android_tags +
                ", device_type=" + device_type +
                ", device_country=" + device_country +
                ", system_language=" + system_language +
                ", system_local_time=" + system_local_time +
                ", screen_width=" + screen_width +
                ", screen_height=" + screen_height +
                ", hardware_rom_size=" + hardware_rom_size +
                ", hardware_disk_size=" + hardware_disk_size +
                '}';
    }
}
