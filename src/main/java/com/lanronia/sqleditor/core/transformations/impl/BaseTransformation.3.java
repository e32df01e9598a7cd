package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.sqleditor.core.transformations.ITransformation;

/**
 * Declares no members, so concrete subclasses implement ITransformation themselves.
 */
abstract public class BaseTransformation implements ITransformation {
}
