/*
 * Fields of an online payment order, all kept as strings, including price and pay type.
 */
package com.elretor.bookapp.entities;

/**
 * 在线支付的实体类
 */
public class OrderEntity {

    public String price;
    public String submit;
    public String paytype;
    public String groupid;
    public String buynum;
    public String type;
    public String buytype;

}
