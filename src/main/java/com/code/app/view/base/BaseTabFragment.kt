package com.code.app.view.base

/**
 * A fragment shown as one of MainActivity's tabs (the download list and the More tab).
 */
abstract class BaseTabFragment : BaseFragment()
