/*
 * A ViewModel without state or methods; it has only the lifecycle behaviour it inherits.
 */
package com.syveto.Merchant.ui.dashboard

import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel()
