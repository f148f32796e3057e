/*
 * Declares an empty class with no members or supertype.
 */
package com.calmevel.baob.ui.fragment.home

class PushTopicActivity
