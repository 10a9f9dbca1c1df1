/*
 * Stand-in for the BubbleLayout library (com.daasuu:BubbleLayout), which no registry here serves
 * at any version. Only what ListViewAdapter uses is here.
 */
package com.daasuu.bl;

/** The side of the bubble that its arrow points from. */
public enum ArrowDirection {
    TOP
}
