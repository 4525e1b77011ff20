/*
 * Lists a fixed set of payment methods, one row per PaymentMethod with its name and image, and
 * reports the tapped method to an OnMethodChooseListener. The list and the listener are given at
 * construction. onBindViewHolder hands both to the holder, which keeps them for its click
 * listener.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.payments.methods.PaymentMethod
import com.alvira.datingapp.widgets.NetworkImage

class PaymentMethodAdapter(private val context: Context, private val methods: List<PaymentMethod>, private val listener: OnMethodChooseListener) : RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder>() {

  private val inflater = LayoutInflater.from(this.context)
  private val coinIcons = listOf(R.mipmap.coin, R.mipmap.coins1, R.mipmap.coins2, R.mipmap.coins3, R.mipmap.coins4, R.mipmap.coins5)

  override fun getItemId(i: Int): Long {
    return i.toLong()
  }

  override fun getItemCount(): Int {
    return this.methods.size
  }

  override fun onBindViewHolder(paymentMethodViewHolder: PaymentMethodViewHolder, i: Int) {
    paymentMethodViewHolder.bind(this.methods[i], this.listener)
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PaymentMethodViewHolder {
    val inflate = this.inflater.inflate(R.layout.item_list_payment_method, viewGroup, false)
    return PaymentMethodViewHolder(inflate)
  }

  /**
   * Called for a tap on a bound row, with the method that row was last bound to.
   */
  interface OnMethodChooseListener {
    fun onMethodChoose(paymentMethod: PaymentMethod)
  }

  inner class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var listener: OnMethodChooseListener? = null
    private val image: NetworkImage = itemView.findViewById(ResourceIds.itm_lst_pymnt_meth_image)
    private val nameView: TextView = itemView.findViewById(ResourceIds.itm_lst_pymnt_meth_name)
    private var method: PaymentMethod? = null
    /**
     * Stores the listener in the holder on every bind, so the click listener set up in init can
     * reach it.
     */
    fun bind(paymentMethod: PaymentMethod, listener: OnMethodChooseListener) {
      this.method = paymentMethod
      this.listener = listener
      nameView.text = paymentMethod.name
      image.setImageUrl(paymentMethod.image)
    }

    init {
      // Both fields stay null until the first bind, so a tap on an unbound row is ignored.
      itemView.setOnClickListener { if (this.method != null && this.listener != null) this.listener!!.onMethodChoose(this.method!!) }
    }
  }
}
