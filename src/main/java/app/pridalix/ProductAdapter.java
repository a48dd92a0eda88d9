/*
 * Lists product entries in a RecyclerView and reports the tapped ProductInfo to the registered
 * listener. Each row shows an icon found by resource name and the product name. setProducts only
 * swaps the list reference, so the caller has to refresh the adapter afterwards, and a null list
 * shows no rows.
 */
package app.pridalix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources3.ResourceUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter {     private List products = new ArrayList<>();     private Context context;
    private OnProductClickListener listener;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    public void bindView(ProductHolder holder, int position) {
        // Entries are cast to ProductInfo, so the list must hold only that type.
        final ProductInfo product = (ProductInfo) products.get(position);
        // The icon is looked up by the name in productImage. A missing icon or an empty name
        // clears the row's icon or label.
        Drawable drawableIcon = ResourceUtils.getDrawable(product.productImage);
        holder.icon.setImageDrawable(drawableIcon);
        holder.label.setText(TextUtils.isEmpty(product.productName) ? "" : product.productName);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener is set. The whole row is clickable, not only
                // the icon or label.
                if (listener != null) { listener.onProductClick(product);    }
            }
        });
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_pridalix3_product, null);
        return new ProductHolder(root);
    }

    public void setProducts(List products) {
        this.products = products;
    }

    public void setOnProductClickListener(OnProductClickListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {     bindView((ProductHolder) holder, position);}

    public interface OnProductClickListener {     void onProductClick(ProductInfo productInfo);     }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. root is the whole
     * inflated row and receives the click listener.
     */
    public class ProductHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView icon;
        private TextView label;

        public ProductHolder(View itemView) {
            super(itemView);

            root = itemView;
            icon = itemView.findViewById(R.id.iv_icon);
            label = itemView.findViewById(R.id.tv_label);     }
    }
}
