package vn.velvatec.member.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import vn.velvatec.member.database.entity.Product;

/**
 * Room access to the stored products (recently viewed and favourites).
 */
@Dao
public interface ProductDao {

    /**
     * Every stored product, newest createdTime first, so the last item is the oldest. Emits once
     * per subscription.
     */
    @Query("SELECT * FROM Product ORDER BY createdTime DESC")
    Single<List<Product>> getAll();

    /**
     * A product with an id that is already stored replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(Product product);

    @Delete
    Completable delete(Product product);

    @Update
    Completable update(Product product);
}
