/*
 * Adds nothing to BaseLazyFragment, so subclasses keep lazy loading and immersion setup by
 * default.
 */
package com.braverex.dd.base;

public abstract class BaseNoImmersionFragment extends BaseLazyFragment{
}
