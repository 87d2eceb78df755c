/*
 * Holds one system's settings as plain values: an int id and twenty-three String fields, each
 * public and also wrapped by a getter and setter. Nothing is parsed or checked; every value is
 * stored exactly as given, so any meaning or format is left to callers. Callers either fill it
 * through the 24-argument constructor or create an empty instance and set fields one by one.
 */
package com.example.dataloggersystemsmanagement.database;

public class SystemInfo {
    /**
     * id is the only non-String field and stays 0 when the empty constructor is used.
     */
    public int id;
    public String system_name;
    public String phoneNumber;
    /**
     * sirenactive, dooractive and sysactive are Strings, not booleans; the class does not define
     * which text any of them should hold.
     */
    public String sirenactive;
    public String dooractive;
    public String sysactive;
    public String antenna;
    public String power;
    /**
     * rl1 to rl3 and relay_1 to relay_3 are six separate fields; writing one group never changes
     * the other.
     */
    public String rl1;
    public String rl2;
    public String rl3;
    public String relay_1;
    public String relay_2;
    public String relay_3;
    public String sharj;
    /**
     * phone1 to phone5 are stored apart from phoneNumber, and setting one of them leaves
     * phoneNumber unchanged.
     */
    public String phone1;
    public String phone2;
    public String phone3;
    public String phone4;
    public String phone5;
    public String zon1;
    public String zon2;
    public String zon3;
    public String zon4;

    /**
     * Leaves every String null and id 0, so any getter below returns null for a field no one has
     * set.
     */
    public SystemInfo() {

    }
    /**
     * Arguments bind by position only; since all but the first are Strings, swapping two of them
     * still compiles and silently stores values in the wrong fields, so calls must follow this
     * exact order.
     */
    public SystemInfo(int id, String system_name, String phoneNumber, String sirenactive,
                      String dooractive, String sysactive, String antenna, String power,
                      String rl1, String rl2, String rl3,
                      String relay_1, String relay_2 ,String relay_3,
                      String sharj, String phone1, String phone2,
                      String phone3, String phone4, String phone5,
                      String zon1, String zon2, String zon3, String zon4) {

        this.id = id;
        this.system_name = system_name;
        this.phoneNumber = phoneNumber ;
        this.sirenactive =sirenactive ;
        this.dooractive=dooractive;
        this.sysactive=sysactive;
        this.antenna= antenna;
        this.power = power;
        this.rl1 = rl1;
        this.rl2 =rl2 ;
        this.rl3 =rl3;
        this.relay_1 = relay_1 ;
        this.relay_2 = relay_2;
        this.relay_3 = relay_3;
        this.sharj = sharj;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
        this.phone4 = phone4;
        this.phone5 = phone5;
        this.zon1 = zon1;
        this.zon2 = zon2;
        this.zon3 = zon3;
        this.zon4 = zon4;
    }
    /**
     * Getters and setters only read and write the public fields, so code that assigns fields
     * directly and code that uses these methods see the same values.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
    public void setSystem_name (String system_name) {
        this.system_name = system_name;
    }

    public String getSystem_name(){
        return system_name;
    }

    public void setPhoneNumber (String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber(){
        return phoneNumber;
    }

    public void setSirenactive (String sirenactive) {
        this.sirenactive = sirenactive;
    }

    public String getSirenactive(){
        return sirenactive;
    }

    public void setDooractive (String dooractive) {
        this.dooractive = dooractive;
    }

    public String getDooractive(){
        return dooractive;
    }

    public void setSysactive (String sysactive) {
        this.sysactive = sysactive;
    }

    public String getSysactive(){
        return sysactive;
    }

    public void setAntenna(String antenna) {
        this.antenna = antenna;
    }

    public String getAntenna(){
        return antenna;
    }

    public void setPower (String power) {
        this.power = power;
    }

    public String getPower(){
        return power;
    }

    public void setRl1 (String rl1) {
        this.rl1 = rl1;
    }

    public String getRl1(){
        return rl1;
    }

    public void setRl2 (String rl2) {
        this.rl2 = rl2;
    }

    public String getRl2(){
        return rl2;
    }

    public void setRl3 (String rl3) {
        this.rl3 = rl3;
    }

    public String getRl3(){
        return rl3;
    }

    public void setRelay_1 (String relay_1) {
        this.relay_1 = relay_1;
    }

    public String getRelay_1(){
        return relay_1;
    }

    public void setRelay_2 (String relay_2) {
        this.relay_2 = relay_2;
    }

    public String getRelay_2(){
        return relay_2;
    }

    public void setRelay_3 (String relay_3) {
        this.relay_3 = relay_3;
    }

    public String getRelay_3(){
        return relay_3;
    }

    public void setSharj (String sharj ) {
        this.sharj = sharj;
    }

    public String getSharj(){
        return sharj;
    }

    public void setPhone1 (String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone1(){
        return phone1;
    }

    public void setPhone2 (String phone2) {
        this.phone2 = phone2;
    }

    public String getPhone2(){
        return phone2;
    }

    public void setPhone3 (String phone3) {
        this.phone3 = phone3;
    }

    public String getPhone3(){
        return phone3;
    }

    public void setPhone4 (String phone4) {
        this.phone4 = phone4 ;
    }

    public String getPhone4(){
        return phone4;
    }

    public void setZon1 (String zon1) {
        this.zon1 = zon1 ;
    }

    public String getZon1(){
        return zon1;
    }

    public void setZon2 (String zon2) {
        this.zon2 = zon2 ;
    }

    public String getZon2(){
        return zon2;
    }

    public void setZon3 (String zon3) {
        this.zon3 = zon3;
    }

    public String getZon3(){
        return zon3;
    }

    public void setZon4 (String zon4) {
        this.zon4 = zon4 ;
    }

    public String getZon4(){
        return zon4;
    }



}
