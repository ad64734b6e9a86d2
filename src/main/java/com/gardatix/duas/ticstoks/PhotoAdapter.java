/*
 * Binds Firebase Storage references to grid cells: each cell inflates row_photo_layout, resolves
 * its reference's download URL asynchronously and hands the URL to Glide to load into the cell's
 * image view. The list is held by reference, so the caller adds to it and then calls
 * notifyDataSetChanged.
 */
package com.gardatix.duas.ticstoks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

public class  PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyViewHolder> {

    private Context context;
    private List<StorageReference> storageReferences;
    /**
     * Ids equal positions, so an item's id changes whenever items are inserted ahead of it.
     */
    @Override
    public long getItemId(int position) {
            return position;
    }

    /**
     * Returning the position makes every position its own view type, so RecyclerView never reuses
     * a holder made for one position at another.
     */
    @Override
    public int getItemViewType(int position) {
                return position;
    }
            
    public PhotoAdapter(Context context, List<StorageReference> storageReferences) {
                this.context = context;
                this.storageReferences = storageReferences;
    }
    
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView action_image;           
        public MyViewHolder(View view) {
            super(view);
            action_image = view.findViewById(R.id.action_image);
        }
    }
        
    FirebaseStorage storage = FirebaseStorage.getInstance();
    @Override
    public PhotoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_photo_layout, parent, false);
        return new PhotoAdapter.MyViewHolder(itemView);
    }
            
    @Override
    public void onBindViewHolder(final PhotoAdapter.MyViewHolder holder, int position) {
                
        StorageReference listItem = storageReferences.get(position);
                
        // Rebuilds the reference from its path against this adapter's default storage instance
        // before asking for the URL.
        StorageReference imgRef = storage.getReference().child(listItem.getPath());
        imgRef.getDownloadUrl().addOnSuccessListener(uri -> Glide.with(context).load(uri)
                .into(holder.action_image)
        ).addOnFailureListener(e -> System.out.println("addOnFailureListener = "+e.getMessage()));
    }
    
    @Override
    public int getItemCount() {
         // Read live from the shared list, so the count follows whatever the caller has added.
         return storageReferences.size();
    }
}
