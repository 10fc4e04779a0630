// Stand-in for the phone's SMS system service, which Robolectric lacks.
import android.os.Binder
import com.android.internal.telephony.ISms
import org.robolectric.shadows.ShadowServiceManager

fun installSmsService() = ShadowServiceManager.addBinderService("isms", ISms::class.java, object : ISms.Default() {
    override fun asBinder() = Binder()
})
