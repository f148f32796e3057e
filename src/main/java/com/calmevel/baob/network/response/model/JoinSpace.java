/*
 * A Serializable type with no fields, so an instance carries no data.
 */
package com.calmevel.baob.network.response.model;

import java.io.Serializable;

public class JoinSpace implements Serializable {
}
