/*
 * Declares an empty class with no fields, constructors beyond the default, or methods.
 */
package com.calmevel.baob.ui.function.publishtopic;

public class PublishTopic {
}
