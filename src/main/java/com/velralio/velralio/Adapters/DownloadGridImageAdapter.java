/*
 * Deletes a downloaded wallpaper when its remove button is tapped, in this order: the repository
 * row, the file on disk, the matching MediaStore entry and then the grid item. The position comes
 * from the button tag set during binding, and the inherited IsEmpty hook runs once the list is
 * empty.
 */
package com.velralio.velralio.Adapters;

import android.content.Context;
import android.provider.MediaStore;
import android.view.View;

import com.velralio.velralio.DomainModel.Download;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.Repositories.IRepository;
import com.velralio.velralio.Utils.Quads;

import java.io.File;
import java.util.ArrayList;

//TODO: сделать Remove
public class DownloadGridImageAdapter extends RemoveGridImageAdapter{

    private IRepository repository;

    public DownloadGridImageAdapter(Context context,
                                    GlideRequests glide,
                                    IPaginator gridParamsPaginator,
                                    IRepository repository,
                                    ArrayList<Quads<Integer, String, String, String>> adapterItems) {
        super(context, glide, gridParamsPaginator, adapterItems);
        this.repository = repository;
    }

    @Override
    public void onClick(View view)
    {
        Integer position = (Integer)view.getTag();

        // The repository is opened here and closed in finally, so it is released even if a lookup
        // or delete throws; an exception still skips the item removal below.
        this.repository.open();
        try {

            long id = this.items.get(position).second.longValue();
            Download download = (Download)this.repository.getById(id);
            File file = new File(download.getPath());
            file.delete();
            this.repository.delete(id);

            // Removes the image index row whose DATA column equals the deleted file's path, so the
            // media store no longer lists the file.
            this.mContext.getContentResolver()
                    .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.ImageColumns.DATA + "=?",
                            new String[]{file.getPath()});
        }
        finally {

            this.repository.close();
        }

        this.items.remove(items.get(position));

        this.notifyDataSetChanged();

        // Если удалили все, то показать запись о том, что закладок нет и как им это сделать
        if (this.items.size() == 0) {

            this.IsEmpty();
        }
    }
}
