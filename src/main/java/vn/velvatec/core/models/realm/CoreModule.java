package vn.velvatec.core.models.realm;

import io.realm.annotations.RealmModule;

import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.magento.ExtraInstallment;
import vn.velvatec.core.models.magento.RatingInfo;
import vn.velvatec.core.models.magento.SubItem;

/**
 * Realm module of the shared models: the classes that io.realm.CoreModuleMediator maps.
 */
@RealmModule(library = true, classes = {City.class, ExtraInstallment.class, SubItem.class, RatingInfo.class})
public class CoreModule {
}
