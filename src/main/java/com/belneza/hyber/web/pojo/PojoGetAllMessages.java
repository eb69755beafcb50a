package com.belneza.hyber.web.pojo;

/**
 * Response of get_all_messages.php, which nothing calls; only API.java names it.
 */
public class PojoGetAllMessages {
}
